/*
 * Ties the generic bank service contract to balance statement types and routes handle to doBiz.
 */
package kd.ebg.aqap.business.balancereconciliation.atomic;

import kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceStatementRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankBalanceStatementResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

public interface IBalanceStatement extends
        IBankService<BankBalanceStatementRequest, EBBankBalanceStatementResponse, BankBalanceStatementRequest>,
        IBankServiceDesc {


    /**
     * Delegates unchanged, so behaviour comes entirely from doBiz.
     */
    @Override
    default EBBankBalanceStatementResponse handle(BankBalanceStatementRequest request) {
        return this.doBiz(request);
    }

    /**
     * Every implementation must also report this month span as an int.
     */
    int getMonthSpan();
}
