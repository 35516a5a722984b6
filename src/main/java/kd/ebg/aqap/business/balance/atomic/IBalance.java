/*
 * Contract for a same-day balance query. The balance method simply forwards to doBiz, and async
 * defaults to false.
 */
package kd.ebg.aqap.business.balance.atomic;

import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

/**
 * description:当日余额查询接口
 *
 */
public interface IBalance extends IBankServiceDesc, IBankService<BankBalanceRequest, EBBankBalanceResponse, BankBalanceRequest> {
    /**
     * Entry point callers use; the result is exactly what the implementation's doBiz returns.
     */
    default EBBankBalanceResponse balance(BankBalanceRequest balanceRequest) {
        return this.doBiz(balanceRequest);
    }

    default boolean async() {
        return false;
    }
}
