/*
 * Builds a b2e0005 current-balance request for the accounts in a BankBalanceRequest and turns the
 * bank's XML reply into a single BalanceInfo. balance() runs the inherited doBiz and copies the
 * balances it returns into a new response. pack borrows a login token from LoginAccessManager and
 * always releases it afterwards. parse checks the status at two levels, reads the balances from
 * the first b2e0005-rs block, and, when the currencies agree, adds yesterday's available balance
 * through HisBalanceImpl.
 */
package kd.ebg.aqap.banks.boc.net.service.balance;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boc.net.BankBusinessConfig;
import kd.ebg.aqap.banks.boc.net.service.CashPoolHelper;
import kd.ebg.aqap.banks.boc.net.service.Packer;
import kd.ebg.aqap.banks.boc.net.service.Parser;
import kd.ebg.aqap.banks.boc.net.service.login.LoginAccess;
import kd.ebg.aqap.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.apache.commons.lang3.StringUtils;
import org.jdom2.Element;

/**
 * 中行网银b2e0005当日余额查询
 */
public class TodayBalanceImpl extends AbstractBalanceImpl implements IBalance {
    EBGLogger log = EBGLogger.getInstance().getLogger(TodayBalanceImpl.class);

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Every b2e0005 request from this implementation is posted to this servlet path.
        factory.setUri("/B2EC/E2BServlet");
    }

    /**
     * 查询指令类型,不能是归集业务的账号
     * @param request request
     * @return boolean
     */
    @Override
    public boolean match(BankBalanceRequest request) {
        // The cash-pool check reads the header's account, while the fixed-account and aggregator
        // checks read request.getAcnt(). All three must be false for this implementation to match.
        return !CashPoolHelper.isCashPoolAcnt(request.getHeader().getAcnt().getAccNo())
                && !BankPropertyConfig.isFixedAcnt(request.getAcnt().getAccNo())
                    && !BankBusinessConfig.isAggregatorsAcnt(request.getAcnt().getAccNo());

    }

    /**
     * An EBServiceException from doBiz is wrapped in a new EBServiceException. Any other exception
     * passes through unchanged.
     */
    public EBBankBalanceResponse balance(BankBalanceRequest request) {
        EBBankBalanceResponse ebBankBalanceResponse = new EBBankBalanceResponse();
        List<BalanceInfo> balanceInfos = new ArrayList<>(1);
        try {
            EBBankBalanceResponse response = doBiz(request);
            balanceInfos.addAll(response.getBalances());
        } catch (EBServiceException e) {
            throw new EBServiceException(e);
        }
        ebBankBalanceResponse.setBalances(balanceInfos);
        return ebBankBalanceResponse;
    }

    public String pack(BankBalanceRequest request) {
        List<BankAcnt> bankAcntList = request.getBankAcntList();
        // The LoginAccess supplies the token. The finally block releases it whether packing
        // succeeds or throws, and a failure of that release is silently dropped so it cannot
        // replace the packed string or the original exception.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            String token = la.getToken();
            Element header = Packer.getHeader(token, getBizCode());
            Element trans = JDomUtils.addChild(header, "trans");
            Element trn_b2e0005_rq = JDomUtils.addChild(trans, "trn-b2e0005-rq");

            // Each account gets its own b2e0005-rq block, with its CNAPS code as ibknum and its
            // number as actacn. An empty list leaves trn-b2e0005-rq with no children.
            for(BankAcnt acnt: bankAcntList){
                Element b2e0005_rq = JDomUtils.addChild(trn_b2e0005_rq, "b2e0005-rq");
                Element account = JDomUtils.addChild(b2e0005_rq, "account");
                JDomUtils.addChild(account, "ibknum", acnt.getCnaps());
                JDomUtils.addChild(account, "actacn", acnt.getAccNo());
            }
            // Uses the request-context charset, the same one parse uses to read the reply.
            return JDomUtils.root2String(header, RequestContextUtils.getCharset());
        } finally{
            try{
                la.unavailableRelease();
            }catch(Exception e){
                ;
            }
        }
    }
    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        BankAcnt acnt = request.getHeader().getAcnt();
        if (CashPoolHelper.isCashPoolAcnt(acnt.getAccNo())) {
        }
        // JDOM getChild returns only the first matching child, so only one b2e0005-rs account
        // block is ever read here.
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Parser.parserB2eError(root);
        Element trans = root.getChild("trans");
        Element trn_b2e0005_rs = trans.getChild("trn-b2e0005-rs");
        Element status = trn_b2e0005_rs.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        // The outer code goes to the token check before the success test, so a token problem is
        // reported even when the code is not B001.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        
        // B001, compared ignoring case, is the only code accepted. Any other code throws with the
        // code and message run together; code X with message Y gives "XY".
        if (!"B001".equalsIgnoreCase(rspcod)) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("查询余额失败:%s", "TodayBalanceImpl_2", "ebg-aqap-banks-boc-net", new Object[0]), rspcod + rspmsg)); 
        }

        // The per-account status is checked separately, and a failure there aborts the whole parse
        // as well.
        Element b2e0005_rs = trn_b2e0005_rs.getChild("b2e0005-rs");
        Element another_status = b2e0005_rs.getChild("status");
        String another_rspcod = another_status.getChildTextTrim("rspcod");
        String another_rspmsg = another_status.getChildTextTrim("rspmsg");
        if (!"B001".equalsIgnoreCase(another_rspcod)) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("查询余额失败:%s", "TodayBalanceImpl_2", "ebg-aqap-banks-boc-net", new Object[0]), another_rspcod + another_rspmsg)); 
        }

        Element account = b2e0005_rs.getChild("account");
        String actacn = account.getChildTextTrim("actacn");
        log.info("解析到中行返回的'账号'为" + actacn);
        String acntname = account.getChildTextTrim("actname");
        log.info("解析到中行返回的'账户名称'为" + acntname);
        String curcde = account.getChildTextTrim("curcde");
        log.info("解析到中行返回的'余额币别'为" + curcde);

        Element balance = b2e0005_rs.getChild("balance");
        String bokbal = balance.getChildTextTrim("bokbal");
        // A blank or missing avabal becomes 0.00. bokbal has no default, so it must be present and
        // numeric or the BigDecimal constructor below throws.
        String avabal = StringUtils.defaultIfBlank(balance.getChildTextTrim("avabal"), "0.00");
        log.info("解析到中行返回的'当前余额'为" + bokbal + "元");
        log.info("解析到中行返回的'可用余额'为" + avabal + "元");
        // baldat is only logged. The balance time recorded below is the local parse time.
        String baldat = b2e0005_rs.getChildTextTrim("baldat");
        log.info("解析到中行返回的'余额日期'为" + baldat + "");

        List<BalanceInfo> balances = new ArrayList<>(1);
        BalanceInfo balanceInfo = new BalanceInfo();
        balances.add(balanceInfo);
        balanceInfo.setCurrentBalance(new BigDecimal(bokbal));
        balanceInfo.setAvailableBalance(new BigDecimal(avabal));
        // The returned account holds only the number the bank echoed back, not the request's
        // account object.
        BankAcnt bankAcnt = new BankAcnt();
        balanceInfo.setBankAcnt(bankAcnt);
        balanceInfo.setBankCurrency(request.getBankCurrency());
        balanceInfo.setBalanceDateTime(LocalDateTime.now());
        bankAcnt.setAccNo(actacn);

        // Compares currencies with case-sensitive equals, so request.getCurrency() must not be
        // null. When they match, the last-day amount is whatever the helper found; it stays null
        // if the history call returned nothing, and becomes 0.0 if the call throws.
        if (request.getCurrency().equals(curcde)) {
            try {
                BalanceInfo lastDayBalance = getLastDayBalance(request);
                balanceInfo.setLastDayAvlBalance(lastDayBalance.getAvailableBalance());
            }
            catch (Exception e) {
                balanceInfo.setLastDayAvlBalance(BigDecimal.valueOf(0.0));
            }
        } else {
            // On a mismatch the single entry is still returned, with an error naming both
            // currencies and its amounts already set.
            log.info("银行返回余额币别" + curcde + "与查询币别" + request.getCurrency() + "不一致，忽略该条记录");
            balanceInfo.setError(
                    String.format(ResManager.loadKDString("银行返回余额币别%1$s与查询币别%2$s不一致，忽略该条记录", "TodayBalanceImpl_3", "ebg-aqap-banks-boc-net", new Object[0]),
                            curcde,request.getCurrency()));
            return new EBBankBalanceResponse(balances);
        }

        return new EBBankBalanceResponse(balances);
    }

    /**
     * Builds a new request covering only yesterday, with today minus one day as both start and
     * end. It copies the account list, currency, extData and header, and leaves the caller's
     * request unchanged. Only the first history entry's available balance is kept. Any Throwable
     * is logged, and an empty BalanceInfo is returned.
     */
    private BalanceInfo getLastDayBalance(BankBalanceRequest rqst) {
        BalanceInfo lastDayBalance = new BalanceInfo();
        try{
            LocalDate yesterday = LocalDate.now().minusDays(1);
            BankBalanceRequest bankHisBalanceRequest = new BankBalanceRequest();
            bankHisBalanceRequest.setBankAcntList(rqst.getBankAcntList());
            bankHisBalanceRequest.setCurrency(rqst.getCurrency());
            bankHisBalanceRequest.setStartDate(yesterday);
            bankHisBalanceRequest.setEndDate(yesterday);
            bankHisBalanceRequest.setExtData(rqst.getExtData());
            bankHisBalanceRequest.setHeader(rqst.getHeader());
            HisBalanceImpl hisBalanceImpl = new HisBalanceImpl();

            EBBankBalanceResponse hisBalance = hisBalanceImpl.hisBalance(bankHisBalanceRequest);
            List<BalanceInfo> balances = hisBalance.getBalances();
            if (null != balances && balances.size() > 0) {
                lastDayBalance.setAvailableBalance(balances.get(0).getAvailableBalance());
                log.info("中行上日余额:" + balances.get(0).getAvailableBalance());
            }
        }catch (Throwable t){
            log.info("查询中行上日余额出错.",t);
        }

        return lastDayBalance;
    }

    @Override
    public String getDeveloper() {
        return "tom wang";
    }

    @Override
    public String getBizCode() {
        // This code is also passed to Packer.getHeader when packing.
        return "b2e0005";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("今日余额", "TodayBalanceImpl_1", "ebg-aqap-banks-boc-net", new Object[0]); 

    }
}
