/*
 * Request body for changing reconciliation status on several accounts at once. A single currency,
 * month, target status, operator and updateReason apply to every entry in accNos.
 * UpdateBalanceReconciliationStatus carries the same key fields for one account.
 */
package kd.ebg.aqap.common.entity.biz.balancereconciliation;

import java.io.Serializable;
import java.util.List;

public class UpdateBalanceReconciliationStatusRequestBody implements Serializable {
    /**
     * Kept by reference, not copied. A null or empty list is stored as is, with no check.
     */
    private List<String> accNos;
    private String currency;
    private String month;
    private String status;
    /**
     * Operator and updateReason are free text stored verbatim, with no length or presence checks.
     */
    private String operator;
    private String updateReason;

    public List<String> getAccNos() {
        return accNos;
    }

    public void setAccNos(List<String> accNos) {
        this.accNos = accNos;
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

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getUpdateReason() {
        return updateReason;
    }

    public void setUpdateReason(String updateReason) {
        this.updateReason = updateReason;
    }
}
