/*
 * Plugs the wallet balance query, transaction NWXM01, into the framework's balance service. pack
 * delegates to TodayBalancePacker and parse to TodayBalanceParser, and a new instance of each is
 * made per call. match returns true for every request, so this implementation accepts any account
 * or currency.
 */
package kd.ebg.aqap.banks.ccb.ecny.services.ecny.balance;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;

public class TodayBalanceImpl extends AbstractBalanceImpl implements IBalance {
    @Override
    public String pack(BankBalanceRequest request) {
        return new TodayBalancePacker().packTodayBalance(request);
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        return new TodayBalanceParser().parseTodayBalance(request, responseStr);
    }

    @Override
    public boolean match(BankBalanceRequest request) {
        return true;
    }

    @Override
    public String getDeveloper() {
        return "ecny_dev";
    }

    @Override
    public String getBizCode() {
        // This is the same code that TodayBalancePacker writes as TX_CODE in the request header.
        return "NWXM01";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("对公钱包金额信息查询", "TodayBalanceImpl_0", "ebg-aqap-banks-ccb-ecny", new Object[0]);
    }
}
