/*
 * Platform-side result of a balance query, holding the parsed balance entries.
 */
package kd.ebg.aqap.business.balance.bank;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

public class EBBankBalanceResponse extends EBBankResponse {
    /**
     * Starts as an empty list, so a response built with the no-argument constructor can be
     * appended to. The other constructor and the setter replace it with the caller's list, which
     * may be null.
     */
    private List<BalanceInfo> balances = new ArrayList<>(16);

    public EBBankBalanceResponse() {
    }

    public EBBankBalanceResponse(List<BalanceInfo> balances) {
        this.balances = balances;
    }

    public List<BalanceInfo> getBalances() {
        return balances;
    }

    public void setBalances(List<BalanceInfo> balances) {
        this.balances = balances;
    }
}
