/*
 * Wraps the list of Balance entries for BatchBalanceResponse. The list reference is stored and
 * returned as is, so null means it was never set.
 */
package kd.ebg.aqap.common.entity.biz.balance;

import java.io.Serializable;
import java.util.List;

public class BatchBalanceResponseBody implements Serializable {
    private List<Balance> balances;

    public List<Balance> getBalances() {
        return balances;
    }

    public void setBalances(List<Balance> balances) {
        this.balances = balances;
    }
}
