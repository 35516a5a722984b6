/*
 * Describes one item of a withdraw request. It has two item identifiers, a reqNbr and a notifyId,
 * one account group of number, name, bank and bank number, a currency and amount, and a second
 * fixed* account group. Every field is a String that starts null, and nothing here validates,
 * converts or links the values. The matching result item is WithdrawFromNAccRespDetail, which
 * repeats only detailSeqID among the identifiers.
 */
package kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.withdraw;

import java.io.Serializable;

public class WithdrawFromNAccReqDetail implements Serializable {
    /**
     * detailSeqID and detailBizNo identify the item inside a batch whose own id is batchSeqId on
     * the withdraw request body.
     */
    private String detailSeqID;
    private String detailBizNo;
    private String reqNbr;
    private String notifyId;
    /**
     * The accNo/accName/acntBank/acntBankNo group and the
     * fixedAccNo/fixedAccName/fixedAcntBank/fixedAcntBankNo group are independent. The class does
     * not copy one into the other or require both.
     */
    private String accNo;
    private String accName;
    private String acntBank;
    private String acntBankNo;
    private String currency;
    /**
     * amount and currency are plain text, so there is no decimal parsing, scale or sign check. A
     * value such as "1000.00" is carried exactly as set.
     */
    private String amount;
    private String fixedAccNo;
    private String fixedAccName;
    private String fixedAcntBank;
    private String fixedAcntBankNo;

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

    public String getReqNbr() {
        return reqNbr;
    }

    public void setReqNbr(String reqNbr) {
        this.reqNbr = reqNbr;
    }

    public String getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(String notifyId) {
        this.notifyId = notifyId;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getAccName() {
        return accName;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public String getAcntBank() {
        return acntBank;
    }

    public void setAcntBank(String acntBank) {
        this.acntBank = acntBank;
    }

    public String getAcntBankNo() {
        return acntBankNo;
    }

    public void setAcntBankNo(String acntBankNo) {
        this.acntBankNo = acntBankNo;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getFixedAccNo() {
        return fixedAccNo;
    }

    public void setFixedAccNo(String fixedAccNo) {
        this.fixedAccNo = fixedAccNo;
    }

    public String getFixedAccName() {
        return fixedAccName;
    }

    public void setFixedAccName(String fixedAccName) {
        this.fixedAccName = fixedAccName;
    }

    public String getFixedAcntBank() {
        return fixedAcntBank;
    }

    public void setFixedAcntBank(String fixedAcntBank) {
        this.fixedAcntBank = fixedAcntBank;
    }

    public String getFixedAcntBankNo() {
        return fixedAcntBankNo;
    }

    public void setFixedAcntBankNo(String fixedAcntBankNo) {
        this.fixedAcntBankNo = fixedAcntBankNo;
    }
}
