/*
 * Result of a bank's IBalanceStatement.handle: the pending reconciliation records found for one
 * account and month range. BalanceStatementTask stamps each record and passes the list on, null or
 * empty included, to insertOrUpdate.
 */
package kd.ebg.aqap.business.balancereconciliation.bank;

import java.util.List;

import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

public class EBBankBalanceStatementResponse extends EBBankResponse {
    private List<BalanceReconciliationDetail> details;

    public List<BalanceReconciliationDetail> getDetails() {
        return details;
    }

    public void setDetails(List<BalanceReconciliationDetail> details) {
        this.details = details;
    }

    public EBBankBalanceStatementResponse(List<BalanceReconciliationDetail> details) {
        this.details = details;
    }

    public EBBankBalanceStatementResponse() {

    }
}
