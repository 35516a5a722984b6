/*
 * Reuses the current-balance request and parsing for accounts configured as fixed, changing only
 * the matching rule, the code and the description.
 */
package kd.ebg.aqap.banks.ccb.dc.services.balance;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.common.framework.properties.BankAcntPropertyConfig;

/**
 * 定期户余额查询(6W0600)：报文与活期余额查询相同，只对账户类别为定期户的账号
 */
public class FixedBalanceImpl extends TodayBalanceImpl {

    @Override
    public boolean match(BankBalanceRequest request) {
        // Matches when the configured account type is "fixed" in any letter case; TodayBalanceImpl
        // matches the exact opposite, so each account goes to exactly one of the two.
        return "fixed".equalsIgnoreCase(BankAcntPropertyConfig.getAccType(request.getAcnt().getAccNo()));
    }

    @Override
    public String getBizCode() {
        return "6W0600";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("定期账户余额查询", "FixedBalanceImpl_0", "ebg-aqap-banks-ccb-dc", new Object[0]);
    }
}
