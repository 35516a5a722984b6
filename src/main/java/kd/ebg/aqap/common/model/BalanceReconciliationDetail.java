/*
 * Plain data holder for one balance reconciliation detail, extending ExtentableModel with one
 * private field and one getter/setter pair per column and no logic of its own. Setters store
 * values as given, without checks.
 */
package kd.ebg.aqap.common.model;

import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * 余额对账明细（实体 aqap_balance_rec_detail）
 */
public class BalanceReconciliationDetail extends ExtentableModel {

    private String id;
    private String accNo;
    private String currency;
    private String month;
    private LocalDate syncDate;
    /**
     * The balance is held as text, not as a number.
     */
    private String balance;
    private String statementNo;
    private String bankVersionID;
    private String bankLoginID;
    private String customID;
    private LocalDateTime submitSuccessTime;
    private String checkStatus;
    private String handleStatus;
    /**
     * Status is held both as the int statusId and as the string fields status and statusName,
     * which the class does not keep in step.
     */
    private int statusId;
    private String status;
    private String statusName;
    private String bankStatus;
    private String bankStatusMsg;
    private String flag;
    private String filePath;
    private String reserved1;
    private String reserved2;
    private String reserved3;
    /**
     * version, handleNum and queryNum are primitive ints, so an unset value reads as 0 and cannot
     * be told apart from a real zero.
     */
    private int version;
    private int handleNum;
    private int queryNum;
    private String operator;
    private String reason;
    private String backStatus;
    /**
     * Every non-primitive field, including these timestamps, stays null until set.
     */
    private LocalDateTime insertTime;
    private LocalDateTime updateTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public LocalDate getSyncDate() {
        return syncDate;
    }

    public void setSyncDate(LocalDate syncDate) {
        this.syncDate = syncDate;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getStatementNo() {
        return statementNo;
    }

    public void setStatementNo(String statementNo) {
        this.statementNo = statementNo;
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

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public LocalDateTime getSubmitSuccessTime() {
        return submitSuccessTime;
    }

    public void setSubmitSuccessTime(LocalDateTime submitSuccessTime) {
        this.submitSuccessTime = submitSuccessTime;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    public String getHandleStatus() {
        return handleStatus;
    }

    public void setHandleStatus(String handleStatus) {
        this.handleStatus = handleStatus;
    }

    public int getStatusId() {
        return statusId;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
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

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getReserved1() {
        return reserved1;
    }

    public void setReserved1(String reserved1) {
        this.reserved1 = reserved1;
    }

    public String getReserved2() {
        return reserved2;
    }

    public void setReserved2(String reserved2) {
        this.reserved2 = reserved2;
    }

    public String getReserved3() {
        return reserved3;
    }

    public void setReserved3(String reserved3) {
        this.reserved3 = reserved3;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getHandleNum() {
        return handleNum;
    }

    public void setHandleNum(int handleNum) {
        this.handleNum = handleNum;
    }

    public int getQueryNum() {
        return queryNum;
    }

    public void setQueryNum(int queryNum) {
        this.queryNum = queryNum;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getBackStatus() {
        return backStatus;
    }

    public void setBackStatus(String backStatus) {
        this.backStatus = backStatus;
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
}
