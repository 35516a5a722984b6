/*
 * Classifies a payment's purpose from its use code and its use label. Only use code "-1" is
 * handled. Each method compares the label, ignoring case, with a resource string loaded through
 * ResManager: the upward-transfer, downward-transfer, salary or reimbursement text. Any other
 * code, including null, throws a service exception, so callers must be prepared for an exception
 * rather than false.
 */
package kd.ebg.aqap.banks.cib.dc.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;

public class UseConvertor {

    public static boolean isTransfer(PaymentInfo paymentInfo) throws EBServiceException {
        String useCode = paymentInfo.getUseCode();
        String useCn = paymentInfo.getUseCn();

        // Returns true when the label matches either the upward or the downward transfer text. A
        // null label gives false.
        if ("-1".equalsIgnoreCase(useCode)) {
            // 资金上划
            return ResManager.loadKDString("资金上划", "UseConvertor_0", "ebg-aqap-banks-cib-dc",
                    new Object[0]).equalsIgnoreCase(useCn)
                    // 资金下拨
                    || ResManager.loadKDString("资金下拨", "UseConvertor_1", "ebg-aqap-banks-cib-dc",
                    new Object[0]).equalsIgnoreCase(useCn);
        } else {
            throw EBExceiptionUtil
                    .serviceException(String.format(ResManager.loadKDString("尚未实现付款用途统一编码%s", "UseConvertor_5", "ebg-aqap-banks-cib-dc", new Object[0]),
                            paymentInfo.getUseCode()));
        }
    }

    /**
     * Gives the direction of a transfer: true for upward and false for downward. A label that is
     * neither throws instead of returning false.
     */
    public static boolean isTransUp(PaymentInfo paymentInfo) throws EBServiceException {
        String useCode = paymentInfo.getUseCode();
        String useCn = paymentInfo.getUseCn();
        if ("-1".equalsIgnoreCase(useCode)) {
            // isTransfer repeats the use-code check, so this throw only covers a "-1" code whose
            // label is not a transfer text.
            if (!isTransfer(paymentInfo)) {
                //开发错误,不是资金上划,也不是资金下拨
                throw EBExceiptionUtil.serviceException(ResManager
                        .loadKDString("开发错误,不是资金上划,也不是资金下拨",
                                "UseConvertor_3", "ebg-aqap-banks-cib-dc", new Object[0]));
            }
            // 资金上划
            return ResManager
                    .loadKDString("资金上划", "UseConvertor_0", "ebg-aqap-banks-cib-dc",
                            new Object[0]).equalsIgnoreCase(useCn);
        } else {
            throw EBExceiptionUtil
                    .serviceException(String.format(ResManager.loadKDString("尚未实现付款用途统一编码%s",
                            "UseConvertor_5", "ebg-aqap-banks-cib-dc", new Object[0]),
                            paymentInfo.getUseCode()));
        }
    }

    /**
     * Returns true only when the label equals the salary text. PretreatmentImpl calls this both
     * for generic payments and inside salary routing.
     */
    public static boolean isSalary(PaymentInfo paymentInfo) throws EBServiceException {

        if ("-1".equalsIgnoreCase(paymentInfo.getUseCode())) {
            return ResManager
                    .loadKDString("工资", "UseConvertor_4", "ebg-aqap-banks-cib-dc",
                            new Object[0]).equalsIgnoreCase(paymentInfo.getUseCn());
        }

        throw EBExceiptionUtil
                .serviceException(String.format(ResManager.loadKDString("尚未实现付款用途统一编码%s", "UseConvertor_5", "ebg-aqap-banks-cib-dc", new Object[0]),
                        paymentInfo.getUseCode()));
    }

    /**
     * PretreatmentImpl's salary routing checks this before the salary test, sending reimbursements
     * to the individual payment implementation.
     */
    public static boolean isReimburse(PaymentInfo paymentInfo) throws EBServiceException {

        if ("-1".equalsIgnoreCase(paymentInfo.getUseCode())) {
            return ResManager
                    .loadKDString("报销", "UseConvertor_6", "ebg-aqap-banks-cib-dc",
                            new Object[0]).equalsIgnoreCase(paymentInfo.getUseCn());
        }

        throw EBExceiptionUtil
                .serviceException(String.format(ResManager.loadKDString("尚未实现付款用途统一编码%s", "UseConvertor_5", "ebg-aqap-banks-cib-dc", new Object[0]),
                        paymentInfo.getUseCode()));
    }


}
