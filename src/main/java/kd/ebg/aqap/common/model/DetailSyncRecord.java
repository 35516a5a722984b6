/*
 * Mutable bean for one detail sync record: a customer's account, bank and currency on one sync
 * date, with a detail count, an enable flag, sync and compensation counts, a completion marker,
 * compensation detail text, and insert and update times. It has a no-argument constructor and a
 * ten-argument one that fills the business fields and leaves id, compensationDetail and both times
 * null.
 */
package kd.ebg.aqap.common.model;

import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * 明细同步记录（实体 aqap_detail_sync_record）：账号每个日期一条，记录查询银行的次数、补偿次数和是否完整
 */
public class DetailSyncRecord {

    private String id;
    private String customID;
    private String accNo;
    private String bankName;
    private String currency;
    private LocalDate syncDate;
    private int detailCount;
    private int enable;
    /**
     * Integer, unlike detailCount and compensationCount, so after the no-argument constructor
     * getSyncCount returns null, and unboxing that into int throws NullPointerException. The
     * ten-argument constructor always boxes a value.
     */
    private Integer syncCount;
    private int compensationCount;
    /**
     * The completion marker is kept as a String, not a boolean, so the class does not fix which
     * values mean done.
     */
    private String isCompleted;
    /**
     * Free text, set only through setCompensationDetail.
     */
    private String compensationDetail;
    private LocalDateTime insertTime;
    private LocalDateTime updateTime;

    public DetailSyncRecord() {
    }

    /**
     * Parameter order differs from field order: detailCount, enable and syncCount come before
     * syncDate and currency. customID, accNo and bankName are adjacent Strings, so swapping two of
     * them still compiles.
     */
    public DetailSyncRecord(String customID, String accNo, String bankName, int detailCount, int enable, int syncCount,
                            LocalDate syncDate, String currency, int compensationCount, String isCompleted) {
        this.customID = customID;
        this.accNo = accNo;
        this.bankName = bankName;
        this.detailCount = detailCount;
        this.enable = enable;
        this.syncCount = syncCount;
        this.syncDate = syncDate;
        this.currency = currency;
        this.compensationCount = compensationCount;
        this.isCompleted = isCompleted;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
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

    public LocalDate getSyncDate() {
        return syncDate;
    }

    public void setSyncDate(LocalDate syncDate) {
        this.syncDate = syncDate;
    }

    public int getDetailCount() {
        return detailCount;
    }

    public void setDetailCount(int detailCount) {
        this.detailCount = detailCount;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public Integer getSyncCount() {
        return syncCount;
    }

    public void setSyncCount(Integer syncCount) {
        this.syncCount = syncCount;
    }

    public int getCompensationCount() {
        return compensationCount;
    }

    public void setCompensationCount(int compensationCount) {
        this.compensationCount = compensationCount;
    }

    public String getIsCompleted() {
        return isCompleted;
    }

    public void setIsCompleted(String isCompleted) {
        this.isCompleted = isCompleted;
    }

    public String getCompensationDetail() {
        return compensationDetail;
    }

    public void setCompensationDetail(String compensationDetail) {
        this.compensationDetail = compensationDetail;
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
