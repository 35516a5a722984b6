/*
 * Routes each payment to the class that handles its kind of digital currency transfer. Because
 * match always returns true, this step covers every payment. getBusiImplInfo reads the payment's
 * explanation to pick the class and extends the package key, and appendData copies the chosen
 * class name, query class name and package key back onto the payment.
 */
package kd.ebg.aqap.banks.ccb.ecny.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.ecny.services.ecny.payment.etoe.PaymentImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public class PretreatmentImpl
        implements IPretreat {
    /**
     * Must run before the payment is dispatched, since it overwrites the class names and package
     * key the later steps read; it throws when no keyword is found.
     */
    public void appendData(PaymentInfo paymentInfo) {
        BusiImplInfo busiImplInfo = getBusiImplInfo(paymentInfo);
        paymentInfo.setImplClassName(busiImplInfo.getImplName());
        paymentInfo.setQueryImplClassName(busiImplInfo.getQueryImplName());
        paymentInfo.setPackageKey(busiImplInfo.getPackageKey());
    }


    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        BusiImplInfo busiImplInfo = new BusiImplInfo();


        StringBuilder packageKey = new StringBuilder();

        // The existing key is kept and a ";" added after it; a null key is appended as the text
        // "null" by StringBuilder.
        packageKey.append(paymentInfo.getPackageKey());


        String desc = paymentInfo.getExplanation();
        packageKey.append(";");
        String subBizType = paymentInfo.getSubBizType();
        // the payment implementation is chosen by a keyword in the explanation
        if ((StringUtils.isNotEmpty(desc)) && (desc.contains(ResManager.loadKDString("数币转数币", "PretreatmentImpl_0", "ebg-aqap-banks-ccb-ecny", new Object[0])))) {
            busiImplInfo.setImplName(PaymentImpl.class.getName());
        } else if ((StringUtils.isNotEmpty(desc)) && (desc.contains(ResManager.loadKDString("数币充值", "PretreatmentImpl_1", "ebg-aqap-banks-ccb-ecny", new Object[0])))) {
            busiImplInfo.setImplName(kd.ebg.aqap.banks.ccb.ecny.services.ecny.payment.recharge.PaymentImpl.class.getName());
        } else if ((StringUtils.isNotEmpty(desc)) && (desc.contains(ResManager.loadKDString("数币存银行", "PretreatmentImpl_2", "ebg-aqap-banks-ccb-ecny", new Object[0])))) {
            busiImplInfo.setImplName(kd.ebg.aqap.banks.ccb.ecny.services.ecny.payment.withdrawal.PaymentImpl.class.getName());
        } else {

            // A null or empty explanation, or one holding none of the keywords, stops routing
            // here.
            throw EBExceiptionUtil.serviceException("error ecny pay");
        }
        // A null subBizType is still added, as "subBizType=null".
        busiImplInfo.appendNode("subBizType=" + subBizType);

        busiImplInfo.setPackageKey(packageKey.toString());
        busiImplInfo.appendNode(getMethodName());
        return busiImplInfo;
    }


    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return true;
    }


    public String getDeveloper() {
        return "dev_two";
    }

    /**
     * The code and the description both return the same resource string.
     */
    public String getBizCode() {
        return ResManager.loadKDString("建行付款路由", "PretreatmentImpl_3", "ebg-aqap-banks-ccb-ecny", new Object[0]);
    }

    public String getBizDesc() {
        return ResManager.loadKDString("建行付款路由", "PretreatmentImpl_3", "ebg-aqap-banks-ccb-ecny", new Object[0]);
    }


    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        return null;
    }
}
