/*
 * Maps the status code the bank returns for each payroll detail onto a payment state. Each
 * PaymentInfo finds its entry in the map by its bank detail serial number.
 */
package kd.ebg.aqap.banks.cib.dc.services.payment.salary;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankResponse;

/**
 * 代发工资每笔明细的状态(按INDX即银行明细号返回)：PAYOUT成功；FAIL、CANCEL失败；AUDITING、AUDITED、WAIT_FOR_AUDIT处理中；其他未知
 */
public class SalaryCodeUtils {

    public static void setPaymentInfoStatus(Map<String, BankResponse> bankReturnStatusMap, PaymentInfo[] paymentInfos) {
        for (PaymentInfo paymentInfo : paymentInfos) {
            // A detail with no entry in the map is marked UNKNOWN with an empty code and message.
            // The loop then moves on, so one missing entry does not stop the other details.
            BankResponse response = bankReturnStatusMap.get(paymentInfo.getBankDetailSeqId());
            if (response == null) {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, ResManager.loadKDString("银行未返回该笔明细的状态",
                        "SalaryCodeUtils_0", "ebg-aqap-banks-cib-dc"), "", "");
                continue;
            }
            // The comparisons below ignore case, so "payout" counts as PAYOUT. A null code matches
            // no branch and ends as UNKNOWN.
            String status = response.getResponseCode();
            PaymentState state;
            if ("PAYOUT".equalsIgnoreCase(status)) {
                state = PaymentState.SUCCESS;
            } else if ("FAIL".equalsIgnoreCase(status) || "CANCEL".equalsIgnoreCase(status)) {
                state = PaymentState.FAIL;
            } else if ("AUDITING".equalsIgnoreCase(status) || "AUDITED".equalsIgnoreCase(status) || "WAIT_FOR_AUDIT".equalsIgnoreCase(status)) {
                state = PaymentState.SUBMITED;
            } else {
                state = PaymentState.UNKNOWN;
            }
            // The state text is left empty, and the raw status and the bank's message are kept as
            // the code and the message.
            EBGBusinessUtils.setPaymentState(paymentInfo, state, "", status, response.getResponseMessage());
        }
    }
}
