/*
 * Serializable body carrying a list of UpdateBalanceReconciliationStatus details; the setter
 * stores and the getter returns that same list reference.
 */
package kd.ebg.aqap.common.entity.biz.balancereconciliation;

import java.io.Serializable;
import java.util.List;

public class UpdateBalanceReconciliationStatusResponseBody implements Serializable {

    List<UpdateBalanceReconciliationStatus> details;

    public List<UpdateBalanceReconciliationStatus> getDetails() {
        return details;
    }

    public void setDetails(List<UpdateBalanceReconciliationStatus> details) {
        this.details = details;
    }
}
