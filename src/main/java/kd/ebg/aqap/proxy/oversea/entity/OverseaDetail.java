/*
 * Holds one transaction parsed from a statement. OverseaDetailRepository.save identifies it by
 * customer, account number and detail_no: it looks up a stored row with those three values and
 * copies its id, so reading the same statement again rewrites rows instead of adding them.
 * queryDetail reads details back by customer, number, currency and a txDate range, ordered by
 * txDate.
 */
package kd.ebg.aqap.proxy.oversea.entity;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * 境外银行对账单（MT940/MT942）解析出的交易明细（实体 aqap_oversea_detail）；detail_no 为明细在对账单中的唯一标识
 */
public class OverseaDetail {

    /**
     * Null for a new detail; set from the matching stored row by OverseaDetailRepository.save.
     */
    private String id;
    /**
     * Must be unique within one customer's account, because save treats two details with the same
     * value there as the same transaction.
     */
    private String detail_no;
    /**
     * Part of the save key and of every query, so it must be set before saving.
     */
    private String customId;
    /**
     * Account number; part of the save key with customId and detail_no, while currency is used
     * only when querying.
     */
    private String number;
    /**
     * Matched exactly in the queryDetail filter, so a detail with another currency code for the
     * same account is not returned.
     */
    private String currency;
    private String payBankName;
    private String payBankVersion;
    private String detailFileName;
    private LocalDateTime createtime;
    /**
     * queryDetail's range filter includes both ends, and its ordering uses this field.
     */
    private LocalDate txDate;
    private String cordFlag;
    private BigDecimal txAmt;
    private BigDecimal balance;
    private String extField1;
    private String transType;
    private String payid;
    private String explanation;
    private String benefitAccNo;
    private String benefitAccName;
    private String benefitBankName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDetail_no() {
        return detail_no;
    }

    public void setDetail_no(String detail_no) {
        this.detail_no = detail_no;
    }

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setPayBankName(String payBankName) {
        this.payBankName = payBankName;
    }

    public void setPayBankVersion(String payBankVersion) {
        this.payBankVersion = payBankVersion;
    }

    public void setDetailFileName(String detailFileName) {
        this.detailFileName = detailFileName;
    }

    public void setCreatetime(LocalDateTime createtime) {
        this.createtime = createtime;
    }

    public LocalDate getTxDate() {
        return txDate;
    }

    public void setTxDate(LocalDate txDate) {
        this.txDate = txDate;
    }

    public String getCordFlag() {
        return cordFlag;
    }

    public void setCordFlag(String cordFlag) {
        this.cordFlag = cordFlag;
    }

    public BigDecimal getTxAmt() {
        return txAmt;
    }

    public void setTxAmt(BigDecimal txAmt) {
        this.txAmt = txAmt;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public void setExtField1(String extField1) {
        this.extField1 = extField1;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public void setPayid(String payid) {
        this.payid = payid;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getBenefitAccNo() {
        return benefitAccNo;
    }

    public void setBenefitAccNo(String benefitAccNo) {
        this.benefitAccNo = benefitAccNo;
    }

    public String getBenefitAccName() {
        return benefitAccName;
    }

    public void setBenefitAccName(String benefitAccName) {
        this.benefitAccName = benefitAccName;
    }

    public String getBenefitBankName() {
        return benefitBankName;
    }

    public void setBenefitBankName(String benefitBankName) {
        this.benefitBankName = benefitBankName;
    }
}
