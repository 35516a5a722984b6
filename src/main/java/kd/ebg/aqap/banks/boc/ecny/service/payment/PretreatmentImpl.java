/*
 * Routes outgoing digital-currency payments to a concrete payment implementation before they are
 * sent. appendData asks getBusiImplInfo for the routing decision and copies its implementation
 * class, query class and package key onto the PaymentInfo. Routing looks only at the sub-business
 * type and the payment explanation text, and match accepts every payment.
 */
package kd.ebg.aqap.banks.boc.ecny.service.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boc.ecny.service.payment.etoe.CompanyPayImpl;
import kd.ebg.aqap.banks.boc.ecny.service.payment.recharge.IndividualPayImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.string.StringUtils;

public class PretreatmentImpl implements IPretreat {

    @Override
    public void appendData(PaymentInfo paymentInfo) {
        pretreatPaymentInfo(paymentInfo);
        BusiImplInfo busiImplInfo = getBusiImplInfo(paymentInfo);
        paymentInfo.setImplClassName(busiImplInfo.getImplName());
        paymentInfo.setQueryImplClassName(busiImplInfo.getQueryImplName());
        paymentInfo.setPackageKey(busiImplInfo.getPackageKey());
    }

    private void pretreatPaymentInfo(PaymentInfo paymentInfo) throws EBServiceException {
    }

    @Override
    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        BusiImplInfo busiImplInfo = new BusiImplInfo();
        StringBuilder packageKey = new StringBuilder();
        packageKey.append(paymentInfo.getPackageKey());
        // Only the sub-business type pay is supported; any other type, including null, throws.
        if ("pay".equals(paymentInfo.getSubBizType())) {
            // A payment with a null or empty explanation cannot be routed and is rejected.
            if (StringUtils.isEmpty(paymentInfo.getExplanation())) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("付款摘要未包含数币路由关键字", "PretreatmentImpl_0", "ebg-aqap-banks-boc-ecny", new Object[0]));
            }
            // An explanation containing the localized keyword 数币转数币 goes to CompanyPayImpl, and
            // anything else goes to IndividualPayImpl. For example, an explanation of just 工资 is
            // routed to IndividualPayImpl.
            if (paymentInfo.getExplanation().contains(ResManager.loadKDString("数币转数币", "PretreatmentImpl_1", "ebg-aqap-banks-boc-ecny", new Object[0]))) {
                paymentInfo.setImplClassName(CompanyPayImpl.class.getName());
                busiImplInfo.setImplName(CompanyPayImpl.class.getName());
            } else {
                paymentInfo.setImplClassName(IndividualPayImpl.class.getName());
                busiImplInfo.setImplName(IndividualPayImpl.class.getName());
            }
            // The package key passes through unchanged from the PaymentInfo; the appended nodes
            // record the sub-type and the method name on the routing info.
            busiImplInfo.setPackageKey(packageKey.toString());
            busiImplInfo.appendNode("SubBizType=" + paymentInfo.getSubBizType());
            busiImplInfo.appendNode(getMethodName());
        } else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("数币暂不支持的业务类型", "PretreatmentImpl_2", "ebg-aqap-banks-boc-ecny", new Object[0]));
        }
        return busiImplInfo;
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest t) {
        return null;

    }


    @Override
    public String getDeveloper() {
        return "ecny_dev";
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("中行付款路由", "PretreatmentImpl_3", "ebg-aqap-banks-boc-ecny", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return true;
    }
}
