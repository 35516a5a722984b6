/*
 * Holds the BalanceReconciliation rows returned for a statement request. The list reference is
 * stored as set and read back unchanged, and it is null if never set.
 */
package kd.ebg.aqap.common.entity.biz.balancereconciliation;

import java.io.Serializable;
import java.util.List;

public class BalanceStatementResponseBody implements Serializable {
    private List<BalanceReconciliation> balanceReconciliations;

    public List<BalanceReconciliation> getBalanceReconciliations() {
        return balanceReconciliations;
    }

    public void setBalanceReconciliations(List<BalanceReconciliation> balanceReconciliations) {
        this.balanceReconciliations = balanceReconciliations;
    }
}
