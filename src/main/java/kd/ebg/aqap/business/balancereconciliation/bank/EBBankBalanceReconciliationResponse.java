/*
 * Result of a bank's IBalanceReconciliation.handle: a single reconciliation detail, which
 * BalanceReconciliationTask saves through the detail repository as is. The no-argument constructor
 * leaves the detail null for a later setDetail.
 */
package kd.ebg.aqap.business.balancereconciliation.bank;

import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

public class EBBankBalanceReconciliationResponse extends EBBankResponse {
    private BalanceReconciliationDetail detail;

    public EBBankBalanceReconciliationResponse(BalanceReconciliationDetail detail) {
        this.detail = detail;
    }

    public EBBankBalanceReconciliationResponse() {

    }

    public BalanceReconciliationDetail getDetail() {
        return detail;
    }

    public void setDetail(BalanceReconciliationDetail detail) {
        this.detail = detail;
    }
}
