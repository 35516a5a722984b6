/*
 * Plugin result for a payment batch: the payment records carrying their new states, plus the bank
 * batch ID. BankPayTask builds its own instance from the saved records and sets the header and
 * batch ID itself.
 */
package kd.ebg.aqap.business.payment.bank;

import java.util.List;

import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

public class EBBankPayResponse extends EBBankResponse {

    private List<PaymentInfo> paymentInfos;
    private String bankBatchSeqID;

    /**
     * Leaves both fields null.
     */
    public EBBankPayResponse() {
    }

    public EBBankPayResponse(List<PaymentInfo> paymentInfos) {
        this.paymentInfos = paymentInfos;
    }

    public List<PaymentInfo> getPaymentInfos() {
        return paymentInfos;
    }

    public void setPaymentInfos(List<PaymentInfo> paymentInfos) {
        this.paymentInfos = paymentInfos;
    }

    public String getBankBatchSeqID() {
        return bankBatchSeqID;
    }

    public void setBankBatchSeqID(String bankBatchSeqID) {
        this.bankBatchSeqID = bankBatchSeqID;
    }
}
