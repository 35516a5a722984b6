/*
 * Prepares each payment before it is sent by checking its currency, choosing the bank
 * implementation classes for its sub-business type, and setting a package key. Only appendData
 * does any work; the other IPretreat methods return null or false. Only CNY payments with
 * sub-business type "pay_for_salary" or "pay" get through, and anything else throws a service
 * exception, so the payment is never routed. The salary type is routed to the salary PaymentImpl
 * and QueryPayImpl pair, and "pay" to the company pair. The query class stored here is the one
 * used later to poll the payment's status.
 */
package kd.ebg.aqap.banks.icbc.opa.service.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.opa.service.payment.salary.PaymentImpl;
import kd.ebg.aqap.banks.icbc.opa.service.payment.salary.QueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

public class PretreatmentImpl implements IPretreat {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(PretreatmentImpl.class);
    public String getDeveloper() {
        return "jdoe";
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return null;
    }

    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        return null;
    }
    public void appendData(PaymentInfo paymentInfo) {
        // The currency check runs first, so a non-CNY payment fails before any class name or key
        // is set. The comparison is exact, so a null or lower-case currency also fails.
        if (!"CNY".equals(paymentInfo.getIsoCurrencyCode())) {
            throw EBExceiptionUtil
                    .serviceException(ResManager.loadKDString("暂未实现外币支付", "PretreatmentImpl_0", "ebg-aqap-banks-icbc-opa"));
        }

        // The key is built from the payer account alone, for example account 1234 gives
        // "accNo=1234;". Payments from the same account therefore share a key.
        StringBuilder packageKey = new StringBuilder();
        packageKey.append("accNo=").append(paymentInfo.getAccNo());

        packageKey.append(";");
        // The sub-business type is matched exactly. Each accepted type sets both the pay class and
        // its matching query class together, so a payment is never left with only one of them.
        if ("pay_for_salary".equals(paymentInfo.getSubBizType())) {
            paymentInfo.setImplClassName(PaymentImpl.class.getName());
            paymentInfo.setQueryImplClassName(QueryPayImpl.class.getName());
        } else if ("pay".equals(paymentInfo.getSubBizType())) {
            paymentInfo.setImplClassName(
                    kd.ebg.aqap.banks.icbc.opa.service.payment.company.PaymentImpl.class.getName());
            paymentInfo.setQueryImplClassName(
                    kd.ebg.aqap.banks.icbc.opa.service.payment.company.QueryPayImpl.class.getName());
        } else {
            throw EBExceiptionUtil
                    .serviceException(String.format(
                            ResManager.loadKDString("未实现该种业务类型%s, 请检查该业务类型是否正确.", "PretreatmentImpl_3", "ebg-aqap-banks-icbc-opa"),
                            paymentInfo.getSubBizType()));
        }

        // The key is set only after the type check, so a payment with a rejected type keeps its
        // previous package key.
        paymentInfo.setPackageKey(packageKey.toString());
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        return null;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }
}
