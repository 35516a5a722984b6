/*
 * Plain mutable record of one account's balance reconciliation sync state (ID, custom ID, account
 * number, currency, sync date, sync count and enable flag), extending AuditEntity, with one getter
 * and setter per field and no logic of its own.
 */
package kd.ebg.aqap.common.model;

import java.time.LocalDate;

public class BalanceReconciliationRecord extends AuditEntity {

    private String id;

    private String customID;

    private String accNo;

    /**
     * Boxed Integer so an unset count stays null; unboxing it into an int would throw
     * NullPointerException.
     */
    private Integer syncCount;

    /**
     * Also boxed and unchecked here, so any integer or null can be stored.
     */
    private Integer enable;

    private LocalDate syncDate;

    private String currency;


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

    public Integer getSyncCount() {
        return syncCount;
    }

    public void setSyncCount(Integer syncCount) {
        this.syncCount = syncCount;
    }

    public Integer getEnable() {
        return enable;
    }

    public void setEnable(Integer enable) {
        this.enable = enable;
    }

    public LocalDate getSyncDate() {
        return syncDate;
    }

    public void setSyncDate(LocalDate syncDate) {
        this.syncDate = syncDate;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
