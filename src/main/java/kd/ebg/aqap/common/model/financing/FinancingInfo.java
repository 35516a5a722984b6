/*
 * Carries one financing record through its whole handling: the customer-side request, the
 * identifiers the bank returns, internal and bank-side status with their messages, and sync
 * bookkeeping. Amounts, quantities, prices and the roll date are held as strings, so parsing and
 * formatting belong to whoever reads them. The only behaviour is addSyncCount; every other member
 * is a plain accessor.
 */
package kd.ebg.aqap.common.model.financing;

import java.time.LocalDateTime;

/**
 * 理财业务记录（实体 aqap_bd_financing）；financingType "B" 申购，其他为赎回；ebSeqId 为处理节点 ID
 */
public class FinancingInfo {

    /**
     * A String id, unlike the Long ids of the keyword entities.
     */
    private String id;
    private String customId;
    private String batchSeqId;
    private String detailSeqID;
    private String detailBizNo;
    /**
     * Stored and returned as given. The purchase-or-redeem split is decided by whoever reads it,
     * not here.
     */
    private String financingType;
    private String accNo;
    private String accName;
    private String currency;
    private String productCode;
    private String productName;
    /**
     * amount, number, price and backAmount are all strings. No rounding, scale or numeric check
     * happens here, so text such as "100.50" is kept exactly as set.
     */
    private String amount;
    private String number;
    private String price;
    private String backAmount;
    private String areaCode;
    private String securitiesAccNo;
    /**
     * A string, not a date type, so its format is whatever the caller wrote.
     */
    private String rollDate;
    /**
     * bankVersionID, bankLoginID and detailSeqID use a capital ID, while bankBatchSeqId and
     * ebSeqId do not. Bean property names follow that casing, so reflective mapping must use the
     * exact spelling.
     */
    private String bankVersionID;
    private String bankLoginID;
    private String bankBatchSeqId;
    private String bankFinancingSeqId;
    private String ebSeqId;
    /**
     * A boxed Integer, so an unset status is null rather than 0, and code that unboxes it must
     * check for null first.
     */
    private Integer status;
    /**
     * statusName and statusMsg are separate fields and are not derived from status. Calling
     * setStatus leaves them unchanged.
     */
    private String statusName;
    private String statusMsg;
    /**
     * Bank-side status and messages are kept apart from the internal status, and each is set on
     * its own.
     */
    private String bankStatus;
    private String bankStatusMsg;
    private String bankMsg;
    /**
     * errorMsg and backErrorMsg are two independent texts, and nothing here ties either one to a
     * status value.
     */
    private String errorMsg;
    private String backErrorMsg;
    /**
     * Null until the first count. addSyncCount treats null as zero.
     */
    private Integer syncCount;
    /**
     * All four timestamps are zone-less LocalDateTime values.
     */
    private LocalDateTime lastSyncTime;
    private LocalDateTime submitSuccessTime;
    private LocalDateTime insertTime;
    private LocalDateTime updateTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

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

    public String getFinancingType() {
        return financingType;
    }

    public void setFinancingType(String financingType) {
        this.financingType = financingType;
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

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getBackAmount() {
        return backAmount;
    }

    public void setBackAmount(String backAmount) {
        this.backAmount = backAmount;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getSecuritiesAccNo() {
        return securitiesAccNo;
    }

    public void setSecuritiesAccNo(String securitiesAccNo) {
        this.securitiesAccNo = securitiesAccNo;
    }

    public String getRollDate() {
        return rollDate;
    }

    public void setRollDate(String rollDate) {
        this.rollDate = rollDate;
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

    public String getBankBatchSeqId() {
        return bankBatchSeqId;
    }

    public void setBankBatchSeqId(String bankBatchSeqId) {
        this.bankBatchSeqId = bankBatchSeqId;
    }

    public String getBankFinancingSeqId() {
        return bankFinancingSeqId;
    }

    public void setBankFinancingSeqId(String bankFinancingSeqId) {
        this.bankFinancingSeqId = bankFinancingSeqId;
    }

    public String getEbSeqId() {
        return ebSeqId;
    }

    public void setEbSeqId(String ebSeqId) {
        this.ebSeqId = ebSeqId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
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

    public String getBankMsg() {
        return bankMsg;
    }

    public void setBankMsg(String bankMsg) {
        this.bankMsg = bankMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getBackErrorMsg() {
        return backErrorMsg;
    }

    public void setBackErrorMsg(String backErrorMsg) {
        this.backErrorMsg = backErrorMsg;
    }

    public Integer getSyncCount() {
        return syncCount;
    }

    public void setSyncCount(Integer syncCount) {
        this.syncCount = syncCount;
    }

    public LocalDateTime getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(LocalDateTime lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public LocalDateTime getSubmitSuccessTime() {
        return submitSuccessTime;
    }

    public void setSubmitSuccessTime(LocalDateTime submitSuccessTime) {
        this.submitSuccessTime = submitSuccessTime;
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
     * Turns null into 1 and otherwise adds one, so successive calls give null, then 1, then 2. At
     * Integer.MAX_VALUE the next call wraps to Integer.MIN_VALUE.
     */
    public void addSyncCount() {
        this.syncCount = syncCount == null ? 1 : syncCount + 1;
    }
}
