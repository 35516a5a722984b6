/*
 * Plugs the balance query into the framework's balance flow, which calls pack to build the request
 * and parse to read the reply. Both steps delegate to newly created packer and parser objects, so
 * no state carries over between calls.
 */
package kd.ebg.aqap.banks.jshb.dc.balance;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;

public class BalanceImpl extends AbstractBalanceImpl implements IBalance {

    public BalanceImpl() {
    }

    @Override
    public String getDeveloper() {
        return "WangMing";
    }

    @Override
    public String getBizCode() {
        // This is the same transaction code that TodayBalancePacker writes into the message head.
        return "200108";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询余额交易", "BalanceImpl_0", "ebg-aqap-banks-jshb-dc", new Object[0]);
    }


    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        return new TodayBalancePacker().packTodayBalance(bankBalanceRequest);
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String str) {
        return new TodayBalanceParser().parseTodayBalance(bankBalanceRequest, str);
    }


}
