/*
 * Describes one result item of a withdraw batch. It repeats the request item's detailSeqID and
 * both account groups, and adds a balance, three date strings, a rate, two interest strings and
 * two status/message pairs. Every field is a String that starts null and is returned exactly as
 * set. No value is computed from another, so all figures come from whoever fills the item.
 */
package kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.withdraw;

import java.io.Serializable;

public class WithdrawFromNAccRespDetail implements Serializable {
    /**
     * detailSeqID is the only request identifier repeated here. detailBizNo, reqNbr and notifyId
     * from WithdrawFromNAccReqDetail have no field in this class.
     */
    private String detailSeqID;
    private String accNo;
    private String accName;
    private String acntBank;
    private String acntBankNo;
    /**
     * accBal, amount and the other numeric fields are Strings, so no arithmetic relation between
     * them is kept. For example, nothing checks amount against accBal.
     */
    private String accBal;
    private String amount;
    private String currency;
    private String fixedAccNo;
    private String fixedAccName;
    private String fixedAcntBank;
    private String fixedAcntBankNo;
    /**
     * tranDate, endDate and endIntDate are unparsed text. No format and no ordering between them
     * is enforced here.
     */
    private String tranDate;
    private String endDate;
    private String endIntDate;
    /**
     * rate, fixTaxInt and fixActInt are not derived from amount or the dates. Changing one leaves
     * the others as they were.
     */
    private String rate;
    private String fixTaxInt;
    private String fixActInt;
    /**
     * As on the cancel result item, status/statusMsg and bankStatus/bankStatusMsg are independent
     * pairs, each set separately.
     */
    private String status;
    private String statusMsg;
    private String bankStatus;
    private String bankStatusMsg;

    public String getDetailSeqID() {
        return detailSeqID;
    }

    public void setDetailSeqID(String detailSeqID) {
        this.detailSeqID = detailSeqID;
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

    public String getAccBal() {
        return accBal;
    }

    public void setAccBal(String accBal) {
        this.accBal = accBal;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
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

    public String getTranDate() {
        return tranDate;
    }

    public void setTranDate(String tranDate) {
        this.tranDate = tranDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getEndIntDate() {
        return endIntDate;
    }

    public void setEndIntDate(String endIntDate) {
        this.endIntDate = endIntDate;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getFixTaxInt() {
        return fixTaxInt;
    }

    public void setFixTaxInt(String fixTaxInt) {
        this.fixTaxInt = fixTaxInt;
    }

    public String getFixActInt() {
        return fixActInt;
    }

    public void setFixActInt(String fixActInt) {
        this.fixActInt = fixActInt;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public String getBankStatus() {
        return bankStatus;
    }

    public void setBankStatus(String bankStatus) {
        this.bankStatus = bankStatus;
    }

    public String getBankStatusMsg() {
        return bankStatusMsg;
    }

    public void setBankStatusMsg(String bankStatusMsg) {
        this.bankStatusMsg = bankStatusMsg;
    }
}
