/*
 * Contract for a batch balance query. batchBalance forwards to doBiz, limit defaults to 1 and
 * async defaults to false.
 */
package kd.ebg.aqap.business.balance.atomic;

import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

public abstract interface IBatchBalance extends IBankServiceDesc, IBankService<BankBalanceRequest, EBBankBalanceResponse, BankBalanceRequest> {
    public default EBBankBalanceResponse batchBalance(BankBalanceRequest balanceRequest) {
        return this.doBiz(balanceRequest);
    }

    /**
     * Defaults to 1; implementations that accept more per request override it.
     */
    public default int limit() {
        return 1;
    }

    public default boolean async() {
        return false;
    }
}
