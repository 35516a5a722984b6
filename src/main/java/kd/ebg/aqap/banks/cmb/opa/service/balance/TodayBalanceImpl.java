/*
 * Queries today's balance for each account with business code NTQACINF. balance walks the
 * accounts, setting each into the shared request header and calling doBiz. doBiz runs pack,
 * PostUtil.sendMsg and parse, and pack first resolves the branch number through AreaCodeImpl. A
 * service exception for one account is logged and turned into an error entry, so the loop
 * continues with the next account.
 */
package kd.ebg.aqap.banks.cmb.opa.service.balance;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.service.areacode.AreaCodeImpl;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * 招行余额查询接口
 */
public class TodayBalanceImpl extends AbstractBalanceImpl implements IBalance {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(TodayBalanceImpl.class);

    public EBBankBalanceResponse balance(BankBalanceRequest request) {
        List<BankAcnt> bankAcntList = request.getBankAcntList();
        EBBankBalanceResponse ebBankBalanceResponse = new EBBankBalanceResponse();
        // Starts with room for one entry and grows as each account's results are appended.
        List<BalanceInfo> balanceInfos = new ArrayList(1);
        EBBankBalanceResponse response = null;
        for (BankAcnt bankAcnt : bankAcntList) {
            try {
                request.getHeader().setAcnt(bankAcnt);
                response = doBiz(request);

                balanceInfos.addAll(response.getBalances());
            } catch (EBServiceException e) {
                // Logs the failure at info level, then records an error entry with the account and
                // the request currency.
                logger.info("今日余额查询出错：", e);
                BalanceInfo balanceInfo = new BalanceInfo();
                balanceInfo.setBankAcnt(bankAcnt);
                balanceInfo.setBankCurrency(request.getBankCurrency());
                balanceInfo.setError(String.format(ResManager.loadKDString("查询今日余额，银行返回错误：%s", "TodayBalanceImpl_3", "ebg-aqap-banks-cmb-opa", new Object[0]), e.getCause()));
                balanceInfos.add(balanceInfo);
            }
        }
        ebBankBalanceResponse.setBalances(balanceInfos);
        return ebBankBalanceResponse;
    }

    @Override
    public EBBankBalanceResponse doBiz(BankBalanceRequest rqst) {
        try {
            String rqstStr = pack(rqst);
            String rspStr = PostUtil.sendMsg(rqstStr);
            return parse(rqst, rspStr);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * The bank expects ntqacinfx as an array, so the single account and branch pair is wrapped in
     * a one-element JSONArray.
     */
    public String pack(BankBalanceRequest rqst) {

        EBGLogger logger = EBGLogger.getInstance().getLogger(TodayBalanceImpl.class);
        BankAcnt acnt = rqst.getAcnt();
        String branchNo = AreaCodeImpl.getInstance().getAreaCode(acnt);

        JSONObject ntqacinfx = new JSONObject();
        ntqacinfx.put("accnbr", rqst.getAcnt().getAccNo());
        ntqacinfx.put("bbknbr", branchNo);
        JSONArray array = new JSONArray();
        array.add(ntqacinfx);
        JSONObject body = new JSONObject();
        body.put("ntqacinfx", array);

        String bizCode = "NTQACINF";
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        JSONObject request = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(request, logger, bizCode);
    }

    /**
     * Strips the transport wrapper with MsgParser.getReceMsg. The request is otherwise unused,
     * because the currency comes from the response.
     */
    public EBBankBalanceResponse parse(BankBalanceRequest rqst, String rspStr) {
        EBGLogger logger = EBGLogger.getInstance().getLogger(TodayBalanceImpl.class);
        String res = MsgParser.getReceMsg(rspStr, logger);
        return parse(res);
    }

    /**
     * The response code must equal SUC0000 exactly. The result list has exactly one slot. With
     * several ntqacinfz entries each pass overwrites balances[0], so the last entry wins.
     */
    public EBBankBalanceResponse parse(String res) {
        BankResponse response = MsgParser.getResponse(res, logger);
        if (!"SUC0000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("银行返回异常：%S", "TodayBalanceImpl_4", "ebg-aqap-banks-cmb-opa", new Object[0]), response.getResponseMessage()));
        }

        JSONObject request = JSONObject.parseObject(res);
        JSONObject resp = request.getJSONObject("response");
        resp.getJSONObject("head");
        JSONObject body = resp.getJSONObject("body");
        JSONArray ntqacinfz = body.getJSONArray("ntqacinfz");
        BankAcnt bankAcnt = null;
        BalanceInfo[] balances = new BalanceInfo[1];
        for (int i = 0; i < ntqacinfz.size(); i++) {
            JSONObject detail = ntqacinfz.getJSONObject(i);
            String ccynbr = detail.getString("ccynbr");
            String accnbr = detail.getString("accnbr");
            // 账号的上日余额
            String accblv = detail.getString("accblv");
            // 账号的可用余额
            String avlblv = detail.getString("avlblv");
            // 账号的联机余额
            String onlblv = detail.getString("onlblv");
            logger.info("解析到招行返回的'上日余额'为" + accblv + "元");
            logger.info("解析到招行返回的'联机余额'为" + onlblv + "元");
            logger.info("解析到招行返回的'可用余额'为" + avlblv + "元");
            // The currency is taken from ccynbr in the response rather than from the request,
            // unlike the historical query.
            balances[0] = new BalanceInfo();
            // A missing or non-numeric onlblv, avlblv or accblv makes new BigDecimal throw, which
            // doBiz wraps into a service exception.
            balances[0].setCurrentBalance(new BigDecimal(onlblv));
            bankAcnt = new BankAcnt();
            balances[0].setBankAcnt(bankAcnt);
            balances[0].setBankCurrency(ccynbr);
            // 查询的是当天余额 所以时间是当前时间
            LocalDateTime localDateTime = LocalDateTime.now();
            balances[0].setBalanceDateTime(localDateTime);
            bankAcnt.setAccNo(accnbr);
            balances[0].setLastDayAvlBalance(new BigDecimal(accblv));
            balances[0].setAvailableBalance(new BigDecimal(avlblv));
        }
        List<BalanceInfo> balanceInfoList = new ArrayList(balances.length);
        Collections.addAll(balanceInfoList, balances);

        EBBankBalanceResponse ebResponse = new EBBankBalanceResponse(balanceInfoList);
        return ebResponse;
    }

    public String getDeveloper() {
        return "H";
    }

    /**
     * Returns the same code that pack puts into the request head.
     */
    public String getBizCode() {
        return "NTQACINF";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("5.1.3账户详细信息查询(NTQACINF)", "TodayBalanceImpl_2", "ebg-aqap-banks-cmb-opa", new Object[0]);
    }


    /**
     * Adds a form-urlencoded Content-Type header after the parent configuration has run.
     */
    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }
}
