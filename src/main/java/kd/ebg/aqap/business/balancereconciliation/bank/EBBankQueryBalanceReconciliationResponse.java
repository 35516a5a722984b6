/*
 * Response wrapping one reconciliation detail returned by a bank query; it has the same two
 * constructors as the feedback response, and the no-argument one leaves the detail null until
 * setDetail fills it.
 */
package kd.ebg.aqap.business.balancereconciliation.bank;

import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

public class EBBankQueryBalanceReconciliationResponse extends EBBankResponse {
    private BalanceReconciliationDetail detail;

    public EBBankQueryBalanceReconciliationResponse(BalanceReconciliationDetail detail) {
        this.detail = detail;
    }

    public EBBankQueryBalanceReconciliationResponse() {

    }

    public BalanceReconciliationDetail getDetail() {
        return detail;
    }

    public void setDetail(BalanceReconciliationDetail detail) {
        this.detail = detail;
    }
}
