/*
 * Contract for a historical balance query. hisBalance forwards to doBiz, and each implementation
 * must state its earliest supported date.
 */
package kd.ebg.aqap.business.balance.atomic;

import java.time.LocalDate;

import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

public abstract interface IHisBalance extends IBankServiceDesc, IBankService<BankBalanceRequest, EBBankBalanceResponse, BankBalanceRequest> {
    public default EBBankBalanceResponse hisBalance(BankBalanceRequest balanceRequest) {
        return this.doBiz(balanceRequest);
    }

    /**
     * Every implementation must supply this date; there is no default.
     */
    public abstract LocalDate limitDate();

    public default boolean async() {
        return false;
    }
}
