/*
 * Binds the generic bank service contract to the types for querying balance reconciliation
 * results, with handle forwarding to doBiz.
 */
package kd.ebg.aqap.business.balancereconciliation.atomic;

import kd.ebg.aqap.business.balancereconciliation.bank.BankQueryBalanceReconciliationRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankQueryBalanceReconciliationResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

public interface IQueryBalanceReconciliation extends
        IBankService<BankQueryBalanceReconciliationRequest, EBBankQueryBalanceReconciliationResponse, BankQueryBalanceReconciliationRequest>,
        IBankServiceDesc {

    /**
     * Forwards the request to doBiz without checks or conversion.
     */
    @Override
    default EBBankQueryBalanceReconciliationResponse handle(BankQueryBalanceReconciliationRequest request) {
        return this.doBiz(request);
    }
}
