/*
 * Serializable record of one reconciliation row. It holds account number, currency and month to
 * identify the row, a balance, a checkStatus, an int handleStatus, and status and bankStatus
 * fields each with a companion name or message, plus an error string. Every value is stored as
 * set, and the class derives nothing from its fields.
 */
package kd.ebg.aqap.common.entity.biz.balancereconciliation;

import java.io.Serializable;

public class BalanceReconciliation implements Serializable {
    private String accNo;
    private String currency;
    private String month;
    /**
     * The balance is a String, so a value such as "100.50" keeps its trailing zero exactly.
     * Callers must parse it before doing arithmetic.
     */
    private String balance;
    private String checkStatus;
    /**
     * As a primitive int, handleStatus reads 0 until it is set and can never be null, unlike the
     * String status fields.
     */
    private int handleStatus;
    /**
     * status and statusName, like bankStatus and bankStatusMsg, are independent setters. Nothing
     * keeps a name or message consistent with its code.
     */
    private String status;
    private String statusName;
    private String bankStatus;
    private String bankStatusMsg;
    private String error;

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

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    public int getHandleStatus() {
        return handleStatus;
    }

    public void setHandleStatus(int handleStatus) {
        this.handleStatus = handleStatus;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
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

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
