/*
 * Plugs the current-day balance query into the framework's balance template: pack delegates to
 * TodayBalancePacker, parse delegates to TodayBalanceParser, and configFactory points the
 * connection at the account-info query path.
 */
package kd.ebg.aqap.banks.ocbc.dc.services.balance;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public class BalanceImpl extends AbstractBalanceImpl implements IBalance {

    public String pack(BankBalanceRequest bankBalanceRequest) {
        return TodayBalancePacker.packTodayBalance(bankBalanceRequest);
    }

    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String rsp) {
        return TodayBalanceParser.parseTodayBalance(bankBalanceRequest, rsp);
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return ResManager.loadKDString("查询当日余额","BalanceImpl_0","ebg-aqap-banks-ocbc-dc",new Object[0]);
    }

    public String getDeveloper() {
        return "devuser";
    }

    /**
     * Only the relative URI is set here; every other setting of the factory is left untouched by
     * this method.
     */
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/DirectLinkClient/srv003_accountInfoQuery.do");
    }
}
