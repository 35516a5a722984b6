/*
 * Per-account result of a status update: accNo, currency and month identify the row, alongside the
 * resulting status and an error string. All are plain Strings stored as set.
 */
package kd.ebg.aqap.common.entity.biz.balancereconciliation;

import java.io.Serializable;

public class UpdateBalanceReconciliationStatus implements Serializable {
    private String accNo;
    private String currency;
    private String month;
    private String status;
    /**
     * Error is kept beside status rather than replacing it, so a reader must look at both fields.
     * Nothing here clears one when the other is set.
     */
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
