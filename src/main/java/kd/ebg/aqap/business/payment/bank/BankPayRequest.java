/*
 * Request handed to a bank payment plugin: the batch's payment records, plus the bank batch ID,
 * total amount and total count. BankPayTask replaces the record list with the records it moved to
 * SUBMITTING before it calls the plugin.
 */
package kd.ebg.aqap.business.payment.bank;

import java.math.BigDecimal;
import java.util.List;

import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankRequest;

public class BankPayRequest extends BankRequest {

    private List<PaymentInfo> paymentInfos;
    private String bankBatchSeqID;
    private BigDecimal totalAmount;
    /**
     * This is a primitive, so it reads 0 when unset, while totalAmount stays null.
     */
    private int totalCount;

    public List<PaymentInfo> getPaymentInfos() {
        return paymentInfos;
    }

    public void setPaymentInfos(List<PaymentInfo> paymentInfos) {
        this.paymentInfos = paymentInfos;
    }

    public PaymentInfo[] getPaymentInfoAsArray() {
        // Throws NullPointerException if the list was never set; an empty list gives an empty
        // array.
        return paymentInfos.toArray(new PaymentInfo[0]);
    }

    public String getBankBatchSeqID() {
        return bankBatchSeqID;
    }

    public void setBankBatchSeqID(String bankBatchSeqID) {
        this.bankBatchSeqID = bankBatchSeqID;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
