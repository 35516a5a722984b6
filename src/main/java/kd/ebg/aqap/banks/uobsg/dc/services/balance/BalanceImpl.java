/*
 * Answers balance queries from a balance record already stored in the repository instead of
 * calling the bank. It fetches one OverseaBalance by the request's account number and currency
 * plus the customer ID and bank version held in the thread's EBContext, then copies its figures
 * into a single BalanceInfo. balance() never calls pack or parse, which return null.
 */
package kd.ebg.aqap.banks.uobsg.dc.services.balance;

import com.google.common.collect.Lists;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.proxy.oversea.entity.OverseaBalance;
import kd.ebg.aqap.proxy.oversea.repository.OverseaBalanceRepository;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 *
 *     交易的余额查询，这里并没有实现真正向银行查余额的逻辑，而是取MT940文件解析入库的最新余额记录返回。
 *
 */
public class BalanceImpl extends AbstractBalanceImpl implements IBalance {
    @Override
    public EBBankBalanceResponse balance(BankBalanceRequest request) {
        BankAcnt acnt = request.getAcnt();
        EBContext context = EBContext.getContext();
        // The repository is fetched from the Spring context on every call rather than held in a
        // field.
        OverseaBalanceRepository overseaBalanceRepository = SpringContextUtil.getBean(OverseaBalanceRepository.class);
        OverseaBalance balance = overseaBalanceRepository.getLastestBalance(acnt.getAccNo(), context.getCustomID(), context.getBankVersionID(), request.getBankCurrency());
        // With no stored record the query fails with a service exception asking the user to check
        // that the bank pushed the file, so an empty response is never returned.
        if(balance == null){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("大华银行余额记录不存在，请先确认银行是否推送了对应的文件数据","BalanceImpl_0","ebg-aqap-banks-uobsg-dc",new Object[0]));
        }
        BalanceInfo balanceInfo = new BalanceInfo();
        balanceInfo.setCurrentBalance(balance.getCurrentBalance());
        // Currency comes from the request, which was also the lookup key, not from the stored
        // record.
        balanceInfo.setBankCurrency(request.getBankCurrency());
        balanceInfo.setAvailableBalance(balance.getAvailableBalance());
        balanceInfo.setBankAcnt(acnt);
        // In the MT940 handler this value is the signed opening balance from tag 60F or 60M, so a
        // debit opening balance arrives here as a negative number.
        balanceInfo.setLastDayAvlBalance(balance.getLastDayBalance());
        balanceInfo.setBalanceDateTime(balance.getBalanceDate());
        // The response always holds exactly one entry.
        return new EBBankBalanceResponse(Lists.newArrayList(balanceInfo));
    }

    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        return null;
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String s) {
        return null;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }
}
