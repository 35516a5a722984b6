/*
 * Ties the generic bank service contract to balance reconciliation request and response types, and
 * routes handle straight to doBiz.
 */
package kd.ebg.aqap.business.balancereconciliation.atomic;

import kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceReconciliationRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankBalanceReconciliationResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

public interface IBalanceReconciliation extends
        IBankService<BankBalanceReconciliationRequest, EBBankBalanceReconciliationResponse, BankBalanceReconciliationRequest>,
        IBankServiceDesc {
    /**
     * Adds no checks or conversion, so an implementation's doBiz alone decides the result.
     */
    @Override
    default EBBankBalanceReconciliationResponse handle(BankBalanceReconciliationRequest request) {

        return this.doBiz(request);
    }
}
