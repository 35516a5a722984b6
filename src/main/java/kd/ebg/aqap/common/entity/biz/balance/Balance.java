/*
 * Serializable carrier for one account balance, with amounts, dates and serial numbers all held as
 * strings. Nothing is parsed, checked or defaulted: each field is null until set and is returned
 * exactly as stored, so number and date formats are whatever the code filling it uses. Besides the
 * account and currency it holds three balance figures, a frozen amount, a timestamp, three serial
 * numbers, free-form extension data and an error string.
 */
package kd.ebg.aqap.common.entity.biz.balance;

import java.io.Serializable;

public class Balance implements Serializable{
    private String balanceID;
    private String accNo;
    private String extraAccNo;
    private String currency;
    /**
     * Current, available and last-day available balances are separate strings; no code here
     * relates them or converts them to numbers.
     */
    private String currentBalance;
    private String availableBalance;
    private String lastDayAvailableBalance;
    /**
     * Kept as text, so comparing two balance times depends on the format the caller uses.
     */
    private String balanceDateTime;
    private String flowSerialNo; // RequestSerialNo ResponseSerialNo 三个流水匹配规则
    /**
     * Set separately from flowSerialNo and responseSerialNo; nothing here fills one from another.
     */
    private String requestSerialNo;
    private String responseSerialNo;
    /**
     * Another amount string, kept independent of the three balances above.
     */
    private String freezeBalance;
    private String extData;// 扩展信息
    /**
     * Stored as plain text beside the balance values; setting it leaves the other fields
     * unchanged.
     */
    private String error;

    public String getBalanceID() {
        return balanceID;
    }

    public void setBalanceID(String balanceID) {
        this.balanceID = balanceID;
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

    public String getCurrentBalance() {
        return currentBalance;
    }

    public void setCurrentBalance(String currentBalance) {
        this.currentBalance = currentBalance;
    }

    public String getAvailableBalance() {
        return availableBalance;
    }

    public void setAvailableBalance(String availableBalance) {
        this.availableBalance = availableBalance;
    }

    public String getLastDayAvailableBalance() {
        return lastDayAvailableBalance;
    }

    public void setLastDayAvailableBalance(String lastDayAvailableBalance) {
        this.lastDayAvailableBalance = lastDayAvailableBalance;
    }

    public String getBalanceDateTime() {
        return balanceDateTime;
    }

    public void setBalanceDateTime(String balanceDateTime) {
        this.balanceDateTime = balanceDateTime;
    }

    public String getFlowSerialNo() {
        return flowSerialNo;
    }

    public void setFlowSerialNo(String flowSerialNo) {
        this.flowSerialNo = flowSerialNo;
    }

    public String getRequestSerialNo() {
        return requestSerialNo;
    }

    public void setRequestSerialNo(String requestSerialNo) {
        this.requestSerialNo = requestSerialNo;
    }

    public String getResponseSerialNo() {
        return responseSerialNo;
    }

    public void setResponseSerialNo(String responseSerialNo) {
        this.responseSerialNo = responseSerialNo;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getExtraAccNo() {
        return extraAccNo;
    }

    public void setExtraAccNo(String extraAccNo) {
        this.extraAccNo = extraAccNo;
    }

    public String getFreezeBalance() {
        return freezeBalance;
    }

    public void setFreezeBalance(String freezeBalance) {
        this.freezeBalance = freezeBalance;
    }
}
