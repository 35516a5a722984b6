/*
 * Carries the result for one item of a buy or redeem batch: the item's identifiers and values,
 * together with two separate status-and-message pairs. The same class is the detail element of
 * this buy response body, the buy query body and both redeem response bodies, so a change here
 * reaches all four. Every field is a String with a plain getter and setter, and nothing is
 * validated.
 */
package kd.ebg.aqap.common.entity.biz.financing.buy;

import java.io.Serializable;

public class BuyFinancingResponseDetail implements Serializable {
    /**
     * Repeats the batch identifier at item level, so an item can be matched to its batch without
     * the enclosing body; nothing here checks that it equals the body's batchSeqId.
     */
    private String batchSeqId;
    private String detailSeqID;
    private String detailBizNo;
    private String accNo;
    private String currency;
    private String productCode;
    /**
     * amount and number are kept as text and never parsed here, so their format is whatever the
     * producer wrote, including empty or null.
     */
    private String amount;
    private String number;
    private String ebSeqId;
    /**
     * ebStatus with ebStatusMsg and bankStatus with bankMsg are two independent pairs; no code
     * here keeps them consistent with each other.
     */
    private String ebStatus;
    private String ebStatusMsg;
    private String bankStatus;
    private String bankMsg;

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public String getDetailSeqID() {
        return detailSeqID;
    }

    public void setDetailSeqID(String detailSeqID) {
        this.detailSeqID = detailSeqID;
    }

    public String getDetailBizNo() {
        return detailBizNo;
    }

    public void setDetailBizNo(String detailBizNo) {
        this.detailBizNo = detailBizNo;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getEbSeqId() {
        return ebSeqId;
    }

    public void setEbSeqId(String ebSeqId) {
        this.ebSeqId = ebSeqId;
    }

    public String getEbStatus() {
        return ebStatus;
    }

    public void setEbStatus(String ebStatus) {
        this.ebStatus = ebStatus;
    }

    public String getEbStatusMsg() {
        return ebStatusMsg;
    }

    public void setEbStatusMsg(String ebStatusMsg) {
        this.ebStatusMsg = ebStatusMsg;
    }

    public String getBankStatus() {
        return bankStatus;
    }

    public void setBankStatus(String bankStatus) {
        this.bankStatus = bankStatus;
    }

    public String getBankMsg() {
        return bankMsg;
    }

    public void setBankMsg(String bankMsg) {
        this.bankMsg = bankMsg;
    }
}
