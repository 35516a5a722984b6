/*
 * Serves batch historical-balance queries for the BOC online bank by handing connection setup,
 * packing, parsing and the business code to one HisBalanceImpl. The batch query therefore sends
 * the same message as the single-account query. Only the developer tag and the localized
 * description are defined here.
 */
package kd.ebg.aqap.banks.boc.net.service.balance;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IHisBatchBalance;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * 中行网银批量历史余额查询：同一 b2e0036 报文带多个账户，批量当日余额（TodayBatchBalanceImpl）以它取各账户的上日余额
 */
public class HisBatchBalanceImpl extends AbstractBalanceImpl implements IHisBatchBalance {

    /**
     * One delegate per batch object; configFactory, pack, parse and getBizCode all forward to this
     * same instance.
     */
    private final HisBalanceImpl hisBalance = new HisBalanceImpl();

    @Override
    public void configFactory(ConnectionFactory factory) {
        hisBalance.configFactory(factory);
    }

    @Override
    public String pack(BankBalanceRequest request) {
        return hisBalance.pack(request);
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        return hisBalance.parse(request, responseStr);
    }

    @Override
    public String getDeveloper() {
        return "boc_dev";
    }

    @Override
    public String getBizCode() {
        return hisBalance.getBizCode();
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("批量历史余额", "HisBatchBalanceImpl_0", "ebg-aqap-banks-boc-net", new Object[0]);
    }
}
