/*
 * Mutable bean for one bank transaction detail: the customer, bank version and bank login it
 * belongs to, the account and its bank, date and time, debit, credit and balance amounts,
 * counterparty and agent parties, several bank reference strings, and bookkeeping fields such as
 * insert and update times. By extending ExtentableModel it also carries the system and business
 * JSON extension fields and the four spare fields, reached through getSys, setSys, getBiz and
 * setBiz. It holds data only and computes nothing from its own fields.
 */
package kd.ebg.aqap.common.model;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * 交易明细
 */
public class DetailInfo extends ExtentableModel {

    /**
     * These ids end in upper-case ID, unlike customId and bankLoginId in BankInfo, so property
     * names do not line up between the two classes.
     */
    private String customID;
    private String bankVersionID;
    private String bankLoginID;
    private String accNo;
    private String accName;
    private String accType;
    private String bankName;
    private String currency;
    /**
     * The date and the date-time are independent fields; nothing keeps transTime on the same day
     * as transDate.
     */
    private LocalDate transDate;
    private LocalDateTime transTime;
    /**
     * Amounts are BigDecimal and may be null, which is not the same as zero. Compare them with
     * compareTo, since equals also weighs scale: 1.0 and 1.00 are not equal but compare as 0.
     */
    private BigDecimal debitAmount;
    private BigDecimal creditAmount;
    private BigDecimal balance;
    private String explanation;
    private String useCN;
    private String oppAccNo;
    private String oppAccName;
    private String oppBankName;
    /**
     * bankDetailNo through vouhNo are free text kept exactly as set; none is checked for format or
     * uniqueness here.
     */
    private String bankDetailNo;
    private String receiptNo;
    private String transType;
    private String bizRefNo;
    private String busType;
    private String frmcod;
    private String vouhNo;
    private String kdFlag;
    private String payBankDetailSeqID;
    /**
     * The agent account number, name and bank are separate from the opp fields, and any of them
     * may stay null.
     */
    private String agentAccNo;
    private String agentAccName;
    private String agentAccBankName;
    /**
     * Primitive int, so a detail built without setSerialNo reads 0, which cannot be told apart
     * from a real 0.
     */
    private int serialNo;
    /**
     * Raw text kept as given; unlike the inherited extension fields, no method here parses it as
     * JSON.
     */
    private String jsonMap;
    /**
     * Plain strings set from outside; the class derives neither from the other fields.
     */
    private String uniqueSeq;
    private String uniqueVersion;
    /**
     * Integer rather than int, so null means never set and is distinct from 0; unboxing a null
     * into int throws NullPointerException.
     */
    private Integer isKeyRepeat;
    /**
     * Neither time is filled by this class; both stay null until set.
     */
    private LocalDateTime insertTime;
    private LocalDateTime updateTime;

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getBankLoginID() {
        return bankLoginID;
    }

    public void setBankLoginID(String bankLoginID) {
        this.bankLoginID = bankLoginID;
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

    public String getAccType() {
        return accType;
    }

    public void setAccType(String accType) {
        this.accType = accType;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public LocalDate getTransDate() {
        return transDate;
    }

    public void setTransDate(LocalDate transDate) {
        this.transDate = transDate;
    }

    public LocalDateTime getTransTime() {
        return transTime;
    }

    public void setTransTime(LocalDateTime transTime) {
        this.transTime = transTime;
    }

    public BigDecimal getDebitAmount() {
        return debitAmount;
    }

    public void setDebitAmount(BigDecimal debitAmount) {
        this.debitAmount = debitAmount;
    }

    public BigDecimal getCreditAmount() {
        return creditAmount;
    }

    public void setCreditAmount(BigDecimal creditAmount) {
        this.creditAmount = creditAmount;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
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

    public String getBusType() {
        return busType;
    }

    public void setBusType(String busType) {
        this.busType = busType;
    }

    public String getFrmcod() {
        return frmcod;
    }

    public void setFrmcod(String frmcod) {
        this.frmcod = frmcod;
    }

    public String getVouhNo() {
        return vouhNo;
    }

    public void setVouhNo(String vouhNo) {
        this.vouhNo = vouhNo;
    }

    public String getKdFlag() {
        return kdFlag;
    }

    public void setKdFlag(String kdFlag) {
        this.kdFlag = kdFlag;
    }

    public String getPayBankDetailSeqID() {
        return payBankDetailSeqID;
    }

    public void setPayBankDetailSeqID(String payBankDetailSeqID) {
        this.payBankDetailSeqID = payBankDetailSeqID;
    }

    public String getAgentAccNo() {
        return agentAccNo;
    }

    public void setAgentAccNo(String agentAccNo) {
        this.agentAccNo = agentAccNo;
    }

    public String getAgentAccName() {
        return agentAccName;
    }

    public void setAgentAccName(String agentAccName) {
        this.agentAccName = agentAccName;
    }

    public String getAgentAccBankName() {
        return agentAccBankName;
    }

    public void setAgentAccBankName(String agentAccBankName) {
        this.agentAccBankName = agentAccBankName;
    }

    public int getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(int serialNo) {
        this.serialNo = serialNo;
    }

    public String getJsonMap() {
        return jsonMap;
    }

    public void setJsonMap(String jsonMap) {
        this.jsonMap = jsonMap;
    }

    public String getUniqueSeq() {
        return uniqueSeq;
    }

    public void setUniqueSeq(String uniqueSeq) {
        this.uniqueSeq = uniqueSeq;
    }

    public String getUniqueVersion() {
        return uniqueVersion;
    }

    public void setUniqueVersion(String uniqueVersion) {
        this.uniqueVersion = uniqueVersion;
    }

    public Integer getIsKeyRepeat() {
        return isKeyRepeat;
    }

    public void setIsKeyRepeat(Integer isKeyRepeat) {
        this.isKeyRepeat = isKeyRepeat;
    }

    public LocalDateTime getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(LocalDateTime insertTime) {
        this.insertTime = insertTime;
    }

    public LocalDateTime getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(LocalDateTime updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Second setter for useCN under the property name useCn. It writes the same field as setUseCN,
     * so the last call of either wins, and reads go through getUseCN.
     */
    public void setUseCn(String useCn) {
        this.useCN = useCn;
    }
}
