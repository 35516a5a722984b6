/*
 * Batch form of the b2e0005 current-balance query. It matches only when batch querying is switched
 * on and the start date is today. pack writes one request block per account. parse walks every
 * b2e0005-rs block and builds one BalanceInfo per account. Accounts whose status is not B001 come
 * back with an error message. Accounts whose currency does not match are dropped. Yesterday's
 * available balances from HisBatchBalanceImpl are then attached by account number. batchBalance
 * runs the inherited doBiz and copies its balances into a new response.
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
import kd.ebg.aqap.business.balance.atomic.ITodayBatchBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class TodayBatchBalanceImpl extends AbstractBalanceImpl implements ITodayBatchBalance {
    EBGLogger logger = EBGLogger.getInstance().getLogger(TodayBatchBalanceImpl.class);

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    /**
     * All three account checks must be false, BankBusinessConfig.isBatchBalanceQuery must be true,
     * and the start date must be non-null and equal to today's local date. For example, a start
     * date of yesterday gives false even with batch mode on.
     */
    @Override
    public boolean match(BankBalanceRequest request) {
        boolean flag = true;
        //非归集账户
        flag &= !CashPoolHelper.isCashPoolAcnt(request.getHeader().getAcnt().getAccNo())
                && !BankPropertyConfig.isFixedAcnt(request.getAcnt().getAccNo())
                && !BankBusinessConfig.isAggregatorsAcnt(request.getAcnt().getAccNo());
        //单独开启当日余额批量查询业务，否则走单笔模式
        flag &= BankBusinessConfig.isBatchBalanceQuery();
        if (request.getStartDate()!=null && flag){
            //开始日期为今天查询当前余额，否则查询历史余额
            return LocalDate.now().equals(request.getStartDate());
        }
        return false;
    }

    @Override
    public String pack(BankBalanceRequest request) {
        List<BankAcnt> bankAcntList = request.getBankAcntList();
        // Same token handling as the single-account query, except that a failed release is logged
        // instead of silently dropped.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            String token = la.getToken();
            Element header = Packer.getHeader(token, getBizCode());
            Element trans = JDomUtils.addChild(header, "trans");
            Element trn_b2e0005_rq = JDomUtils.addChild(trans, "trn-b2e0005-rq");

            // Blocks are written in the order of the account list, one per account, each carrying
            // CNAPS code and account number.
            for(BankAcnt acnt: bankAcntList){
                Element b2e0005_rq = JDomUtils.addChild(trn_b2e0005_rq, "b2e0005-rq");
                Element account = JDomUtils.addChild(b2e0005_rq, "account");
                JDomUtils.addChild(account, "ibknum", acnt.getCnaps());
                JDomUtils.addChild(account, "actacn", acnt.getAccNo());
            }
            return JDomUtils.root2String(header, RequestContextUtils.getCharset());
        } finally{
            try{
                la.unavailableRelease();
            }catch(Exception e){
                logger.error("批量当日余额接口查询打包异常",e);
            }
        }
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Parser.parserB2eError(root);
        Element trans = root.getChild("trans");
        Element trn_b2e0005_rs = trans.getChild("trn-b2e0005-rs");
        Element status = trn_b2e0005_rs.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        // The outer rspcod is passed to the token check before it is tested for success.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);

        // Unlike the single-account parse, this comparison is case-sensitive, and only the outer
        // status failing aborts the whole batch.
        if (!"B001".equals(rspcod)) {
            throw EBExceiptionUtil.serviceException(
                String.format(ResManager.loadKDString("查询余额失败:%s", "TodayBatchBalanceImpl_2", "ebg-aqap-banks-boc-net", new Object[0]), rspcod + rspmsg));
        }
        // getChildren returns every account block. If there are none, balances stays empty and
        // only the last-day step runs.
        List<Element> elements = trn_b2e0005_rs.getChildren("b2e0005-rs");
        List<BalanceInfo> balances = new ArrayList<>(16);
        AggregateBalanceImpl balanceImpl = new AggregateBalanceImpl();
        BankBalanceRequest request1 = new BankBalanceRequest();
        BankHeader head = new BankHeader();
        request1.setHeader(head);
        List<BankAcnt> bankAcntList = request.getBankAcntList();
        int index =0 ;
        for (Element b2e0005_rs:elements){
            Element another_status = b2e0005_rs.getChild("status");
            String another_rspcod = another_status.getChildTextTrim("rspcod");
            String another_rspmsg = another_status.getChildTextTrim("rspmsg");

            Element account = b2e0005_rs.getChild("account");
            String actacn = account.getChildTextTrim("actacn");
            logger.info("解析到中行返回的'账号'为" + actacn);

            // The entry and its account number are filled in before the status test, so a failed
            // account still appears in the result, identified by its number.
            BalanceInfo balanceInfo = new BalanceInfo();
            BankAcnt bankAcnt = new BankAcnt();
            bankAcnt.setAccNo(actacn);
            balanceInfo.setBankAcnt(bankAcnt);
            balanceInfo.setBankCurrency(request.getBankCurrency());
            balanceInfo.setBalanceDateTime(LocalDateTime.now());
            // A failed account gets an error built from its own code and message, and no amounts.
            if (!"B001".equals(another_rspcod)) {
                balanceInfo.setError(
                        String.format(ResManager.loadKDString("查询余额失败:%s", "TodayBatchBalanceImpl_2", "ebg-aqap-banks-boc-net", new Object[0]), another_rspcod + another_rspmsg));
            }else{
                String acntname = account.getChildTextTrim("actname");
                logger.info("解析到中行返回的'账户名称'为" + acntname);
                String curcde = account.getChildTextTrim("curcde");
                logger.info("解析到中行返回的'余额币别'为" + curcde);

                Element balance = b2e0005_rs.getChild("balance");
                String bokbal = balance.getChildTextTrim("bokbal");
                logger.info("解析到中行返回的'当前余额'为" + bokbal + "元");
                String avabal = balance.getChildTextTrim("avabal");
                logger.info("解析到中行返回的'可用余额'为" + avabal + "元");
                String baldat = b2e0005_rs.getChildTextTrim("baldat");
                logger.info("解析到中行返回的'余额日期'为" + baldat + "");
                // Currency is compared ignoring case here. On a mismatch, continue skips
                // balances.add, so that account is left out of the result instead of being marked
                // with an error.
                if (request.getCurrency().equalsIgnoreCase(curcde)) {
                    // An empty amount leaves its field unset instead of defaulting to zero.
                    if(!StringUtils.isEmpty(bokbal)){
                        balanceInfo.setCurrentBalance(new BigDecimal(bokbal));
                    }
                    if(!StringUtils.isEmpty(avabal)){
                        balanceInfo.setAvailableBalance(new BigDecimal(avabal));
                    }
                }else{
                    logger.info("银行返回余额币别" + curcde + "与查询币别" + request.getCurrency() + "不一致，忽略该条记录");
                    continue;
                }

            }
            balances.add(balanceInfo);
        }

        // The helper rewrites the start and end dates of the request passed in, so afterwards that
        // request carries yesterday's date in both.
        List<BalanceInfo> lastDayBalanceList = getBatchLastDayBalance(request);
        if(lastDayBalanceList!=null){
            // For each of yesterday's entries, the first of today's entries with the same account
            // number takes its available balance. Error entries can match too. For example,
            // yesterday [A, B] against today [B, C] sets B only, and C keeps a null last-day
            // value.
            for(int i=0;i<lastDayBalanceList.size();i++){
                for(int j=0;j<balances.size();j++){
                    if(lastDayBalanceList.get(i).getBankAcnt().getAccNo().equals(balances.get(j).getBankAcnt().getAccNo())){
                        balances.get(j).setLastDayAvlBalance(lastDayBalanceList.get(i).getAvailableBalance());
                        logger.info("上日余额匹配成功，账号："+lastDayBalanceList.get(i).getBankAcnt().getAccNo());
                        break;
                    }
                }
            }
        }
        return new EBBankBalanceResponse(balances);
    }

    /**
     * Reuses the caller's request with both dates set to yesterday and hands it to
     * HisBatchBalanceImpl.batchBalance. It returns the list only when it is non-empty. An empty or
     * null list, or any Exception (which is logged), gives null.
     */
    private List<BalanceInfo> getBatchLastDayBalance(BankBalanceRequest rqst) {
        try{
            LocalDate yesterday = LocalDate.now().minusDays(1);
            rqst.setStartDate(yesterday);
            rqst.setEndDate(yesterday);
            HisBatchBalanceImpl HisBatchBalanceImpl = new HisBatchBalanceImpl();
            EBBankBalanceResponse hisBalance = HisBatchBalanceImpl.batchBalance(rqst);
            List<BalanceInfo> balanceInfos = hisBalance.getBalances();
            if (null != balanceInfos && balanceInfos.size() > 0) {
                return balanceInfos;
            }
        }catch (Exception e){
            logger.error("查询中行上日余额出错.",e);
        }
        return null;
    }

    /**
     * An EBServiceException from doBiz is wrapped in a new EBServiceException. Other exceptions
     * propagate as they are.
     */
    @Override
    public EBBankBalanceResponse batchBalance(BankBalanceRequest request) {
        EBBankBalanceResponse ebBankBalanceResponse = new EBBankBalanceResponse();
        List<BalanceInfo> balanceInfos = new ArrayList<>(16);
        try {
            EBBankBalanceResponse response = doBiz(request);
            balanceInfos.addAll(response.getBalances());
        } catch (EBServiceException e) {
            throw new EBServiceException(e);
        }
        ebBankBalanceResponse.setBalances(balanceInfos);
        return ebBankBalanceResponse;
    }

    /**
     * 15 is reported to the inherited framework as this implementation's limit. Nothing in this
     * class reads it.
     */
    @Override
    public int limit() {
        return 15;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // Shares the b2e0005 code with the single-account query. The two are told apart only by
        // their match conditions.
        return "b2e0005";
    }

    @Override
    public String getBizDesc() {
        return  ResManager.loadKDString("b2e0005当日余额查询", "TodayBatchBalanceImpl_1", "ebg-aqap-banks-boc-net", new Object[0]); 
    }
}
