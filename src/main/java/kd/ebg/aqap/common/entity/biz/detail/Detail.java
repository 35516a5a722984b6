/*
 * Represents one transaction-detail line for an account. It has account identity, currency, a
 * date-time, debit and credit amounts, a balance, opp* fields, descriptive texts, reference and
 * receipt numbers, a charge, and bookkeeping fields such as uniqueSeq, insert and update times and
 * extData. Every field is a String that starts null, and nothing here parses, validates or relates
 * one field to another. DetailResponseBody carries lists of these, so a change to this class
 * changes the shape of each element in that list.
 */
package kd.ebg.aqap.common.entity.biz.detail;

import java.io.Serializable;

public class Detail implements Serializable {
    private String accNo;
    private String accName;
    private String extraAccNo;
    private String currency;
    private String detailDateTime;
    /**
     * debitAmount and creditAmount are separate Strings. The class does not require one of them to
     * be empty and does not compute balance from them, so balance is not checked against an
     * earlier balance plus credit minus debit.
     */
    private String debitAmount;
    private String creditAmount;
    private String balance;
    /**
     * The three opp* fields are independent of accNo and accName. Nothing here fills one from the
     * other.
     */
    private String oppAccNo;
    private String oppAccName;
    private String oppBankName;
    private String explanation;
    private String useCN;
    private String transType;
    private String bizRefNo;
    private String bankDetailNo;
    private String receiptNo;
    private String transferCharge;
    /**
     * uniqueSeq is a plain field. This class neither generates it nor enforces uniqueness, and
     * equals and hashCode are inherited from Object, so two Detail objects with the same uniqueSeq
     * are still unequal.
     */
    private String uniqueSeq;
    /**
     * The accessors for kDRetFlag are named getKDRetFlag and setKDRetFlag. JavaBeans introspection
     * keeps a leading double capital, so the property name it reports is KDRetFlag, not the field
     * name kDRetFlag. Field-based and accessor-based mapping may therefore use different keys.
     */
    private String kDRetFlag;
    /**
     * insertTime and updateTime are not stamped automatically. They hold whatever String a caller
     * sets, or null.
     */
    private String insertTime;
    private String updateTime;
    /**
     * extData is free text that the class does not interpret.
     */
    private String extData;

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

    public String getExtraAccNo() {
        return extraAccNo;
    }

    public void setExtraAccNo(String extraAccNo) {
        this.extraAccNo = extraAccNo;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getDetailDateTime() {
        return detailDateTime;
    }

    public void setDetailDateTime(String detailDateTime) {
        this.detailDateTime = detailDateTime;
    }

    public String getDebitAmount() {
        return debitAmount;
    }

    public void setDebitAmount(String debitAmount) {
        this.debitAmount = debitAmount;
    }

    public String getCreditAmount() {
        return creditAmount;
    }

    public void setCreditAmount(String creditAmount) {
        this.creditAmount = creditAmount;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getOppAccNo() {
        return oppAccNo;
    }

    public void setOppAccNo(String oppAccNo) {
        this.oppAccNo = oppAccNo;
    }

    public String getOppAccName() {
        return oppAccName;
    }

    public void setOppAccName(String oppAccName) {
        this.oppAccName = oppAccName;
    }

    public String getOppBankName() {
        return oppBankName;
    }

    public void setOppBankName(String oppBankName) {
        this.oppBankName = oppBankName;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getUseCN() {
        return useCN;
    }

    public void setUseCN(String useCN) {
        this.useCN = useCN;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public String getBizRefNo() {
        return bizRefNo;
    }

    public void setBizRefNo(String bizRefNo) {
        this.bizRefNo = bizRefNo;
    }

    public String getBankDetailNo() {
        return bankDetailNo;
    }

    public void setBankDetailNo(String bankDetailNo) {
        this.bankDetailNo = bankDetailNo;
    }

    public String getReceiptNo() {
        return receiptNo;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    public String getTransferCharge() {
        return transferCharge;
    }

    public void setTransferCharge(String transferCharge) {
        this.transferCharge = transferCharge;
    }

    public String getUniqueSeq() {
        return uniqueSeq;
    }

    public void setUniqueSeq(String uniqueSeq) {
        this.uniqueSeq = uniqueSeq;
    }

    public String getKDRetFlag() {
        return kDRetFlag;
    }

    public void setKDRetFlag(String kDRetFlag) {
        this.kDRetFlag = kDRetFlag;
    }

    public String getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(String insertTime) {
        this.insertTime = insertTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }
}
