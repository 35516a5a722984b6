/*
 * Routes an e-CNY payment to the PayImpl that will send it. appendData passes the payment through
 * an unchanged pretreatment step and asks getBusiImplInfo to choose an implementation from the
 * sub-business type and the summary text. It then writes the chosen class name, query class name
 * and package key back onto the payment. Only the sub-business types pay and pay_for_linkpay are
 * routed; any other type, or a summary with no recognised keyword, ends in a service exception
 * rather than a default choice.
 */
package kd.ebg.aqap.banks.abc.ecny.service.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.ecny.service.payment.etoe.PayImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.string.StringUtils;

public class PretreatmentImpl implements IPretreat {


    public void appendData(PaymentInfo paymentInfo) {
        PaymentInfo pretreatedPaymentInfo = pretreatPaymentInfo(paymentInfo);
        BusiImplInfo implInfo = this.getBusiImplInfo(pretreatedPaymentInfo);
        // pretreatPaymentInfo returns the same object it was given, so these setters update the
        // caller's payment directly.
        pretreatedPaymentInfo.setImplClassName(implInfo.getImplName());
        pretreatedPaymentInfo.setQueryImplClassName(implInfo.getQueryImplName());
        pretreatedPaymentInfo.setPackageKey(implInfo.getPackageKey());
    }

    private PaymentInfo pretreatPaymentInfo(PaymentInfo paymentInfo) throws EBServiceException {
        return paymentInfo;
    }

    /**
     * Keywords are tested in a fixed order (wallet-to-wallet, then recharge, then deposit to
     * bank), and the first contained keyword wins. For example, a summary holding both the
     * recharge and the deposit keywords goes to the recharge PayImpl. The chosen class is set both
     * on the payment and on the returned info.
     */
    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        BusiImplInfo implInfo = new BusiImplInfo();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(paymentInfo.getPackageKey());
        String subBizType = paymentInfo.getSubBizType();
        //数币相关付款pay
        if ("pay".equals(subBizType) || "pay_for_linkpay".equals(subBizType)) {
            //根据付款摘要中的关键字选择具体的付款实现
            if (StringUtils.isEmpty(paymentInfo.getExplanation())) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("付款摘要未包含数币路由关键字","PretreatmentImpl_0", "ebg-aqap-banks-abc-ecny"));
            }
            if (paymentInfo.getExplanation().contains(ResManager.loadKDString("数币转数币","PretreatmentImpl_4", "ebg-aqap-banks-abc-ecny"))) {
                paymentInfo.setImplClassName(PayImpl.class.getName());
                implInfo.setImplName(PayImpl.class.getName());
            } else if (paymentInfo.getExplanation().contains(ResManager.loadKDString("数币充值","PretreatmentImpl_5", "ebg-aqap-banks-abc-ecny"))) {
                paymentInfo.setImplClassName(kd.ebg.aqap.banks.abc.ecny.service.payment.recharge.PayImpl.class.getName());
                implInfo.setImplName(kd.ebg.aqap.banks.abc.ecny.service.payment.recharge.PayImpl.class.getName());
            } else if (paymentInfo.getExplanation().contains(ResManager.loadKDString("数币存银行","PretreatmentImpl_6", "ebg-aqap-banks-abc-ecny"))) {
                paymentInfo.setImplClassName(kd.ebg.aqap.banks.abc.ecny.service.payment.withdrawal.PayImpl.class.getName());
                implInfo.setImplName(kd.ebg.aqap.banks.abc.ecny.service.payment.withdrawal.PayImpl.class.getName());
            } else {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("未能识别的数币付款类型","PretreatmentImpl_1", "ebg-aqap-banks-abc-ecny"));
            }
            // The package key is copied unchanged from the payment, because the builder only ever
            // holds that one value.
            implInfo.setPackageKey(stringBuilder.toString());
            // These nodes record the sub-business type and the method name on the returned info
            // alongside the chosen class.
            implInfo.appendNode("SubBizType=" + subBizType);
            implInfo.appendNode(this.getMethodName());
            return implInfo;
        } else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("数币暂不支持的业务类型","PretreatmentImpl_2", "ebg-aqap-banks-abc-ecny"));
        }
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        return null;
    }

    public String getDeveloper() {
        return "wjq";
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return ResManager.loadKDString("农行付款路由","PretreatmentImpl_3", "ebg-aqap-banks-abc-ecny");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return true;
    }

}
