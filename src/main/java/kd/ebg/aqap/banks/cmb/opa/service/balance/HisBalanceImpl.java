/*
 * Queries historical balances with business code NTQABINF, one bank call per account. hisBalance
 * loops over the request's accounts, putting each into the shared request header and calling
 * doBiz. doBiz runs pack, PostUtil.sendMsg and parse. pack may itself call the bank through
 * AreaCodeImpl to resolve the branch number. A service exception for one account becomes an error
 * entry, so the remaining accounts are still queried.
 */
package kd.ebg.aqap.banks.cmb.opa.service.balance;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.service.areacode.AreaCodeImpl;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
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
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.datetime.DateUtil;

/**
 * 招行历史余额查询接口
 */
public class HisBalanceImpl extends AbstractBalanceImpl implements IHisBalance {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(HisBalanceImpl.class);

    public EBBankBalanceResponse hisBalance(BankBalanceRequest request) {
        List<BankAcnt> bankAcntList = request.getBankAcntList();
        EBBankBalanceResponse ebBankBalanceResponse = new EBBankBalanceResponse();
        // The initial capacity of 1 is only a starting size; the list grows as results from
        // several accounts are added.
        List<BalanceInfo> balanceInfos = new ArrayList(1);
        EBBankBalanceResponse response = null;
        for (BankAcnt bankAcnt : bankAcntList) {
            try {
                // The same request object is reused, and each pass overwrites the header account
                // before the call.
                request.getHeader().setAcnt(bankAcnt);
                response = doBiz(request);
                balanceInfos.addAll(response.getBalances());
            } catch (EBServiceException e) {
                // The error entry keeps the account and the request currency, so the caller can
                // still tell which account failed.
                BalanceInfo balanceInfo = new BalanceInfo();
                balanceInfo.setBankAcnt(bankAcnt);
                balanceInfo.setBankCurrency(request.getBankCurrency());
                balanceInfo.setError(String.format(ResManager.loadKDString("查询历史余额，银行返回错误：%s", "HisBalanceImpl_4", "ebg-aqap-banks-cmb-opa", new Object[0]), e.getCause()));
                balanceInfos.add(balanceInfo);
            }
        }
        ebBankBalanceResponse.setBalances(balanceInfos);
        return ebBankBalanceResponse;
    }

    /**
     * Wraps every exception from any of the three steps, including branch lookup and date or
     * number parsing failures, into a service exception. This is the type hisBalance catches per
     * account.
     */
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
     * Branch resolution happens before anything else is built. A failed lookup or a throttled
     * area-code call therefore aborts the whole request for this account.
     */
    public String pack(BankBalanceRequest rqst) {

        EBGLogger logger = EBGLogger.getInstance().getLogger(HisBalanceImpl.class);
        BankAcnt acnt = rqst.getAcnt();
        String accNo = acnt.getAccNo();
        String branchNo = AreaCodeImpl.getInstance().getAreaCode(acnt);
        JSONObject ntqabinfy = new JSONObject();
        ntqabinfy.put("accnbr", accNo);
        ntqabinfy.put("bbknbr", branchNo);
        Date date;
        //开始时间
        date = Date.from(rqst.getStartDate().atStartOfDay(ZoneId.systemDefault()).toInstant());
        ntqabinfy.put("bgndat", DateUtil.formatDate(date));
        //结束时间
        date = Date.from(rqst.getEndDate().atStartOfDay(ZoneId.systemDefault()).toInstant());
        ntqabinfy.put("enddat", DateUtil.formatDate(date));

        JSONObject body = new JSONObject();
        body.put("ntqabinfy", ntqabinfy);

        String bizCode = "NTQABINF";
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        JSONObject request = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(request, logger, bizCode);
    }

    /**
     * Unwraps the raw bank reply with MsgParser.getReceMsg. The currency comes from the request
     * because the entries parsed below carry none.
     */
    public EBBankBalanceResponse parse(BankBalanceRequest rqst, String rspStr) {
        EBGLogger logger = EBGLogger.getInstance().getLogger(HisBalanceImpl.class);
        String res = MsgParser.getReceMsg(rspStr, logger);
        return parse(res, rqst.getBankCurrency());
    }

    /**
     * The response code must equal SUC0000 exactly. Each entry of response.body.ntqabinfz becomes
     * one BalanceInfo whose available and current balance are both set from balamt. Its account
     * holds only the returned accnbr.
     */
    public EBBankBalanceResponse parse(String res, String bankCurrency) {
        BankResponse response = MsgParser.getResponse(res, logger);
        if (!"SUC0000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("银行返回异常：%S", "HisBalanceImpl_5", "ebg-aqap-banks-cmb-opa", new Object[0]), response.getResponseMessage()));
        }
        JSONObject request = JSONObject.parseObject(res);
        JSONObject resp = request.getJSONObject("response");
        resp.getJSONObject("head");
        JSONObject body = resp.getJSONObject("body");
        JSONArray ntqacinfz = body.getJSONArray("ntqabinfz");
        BankAcnt bankAcnt = null;
        BalanceInfo[] balances = new BalanceInfo[ntqacinfz.size()];
        for (int i = 0; i < ntqacinfz.size(); i++) {
            balances[i] = new BalanceInfo();
            JSONObject detail = ntqacinfz.getJSONObject(i);
            String accnbr = detail.getString("accnbr");
            String balamt = detail.getString("balamt");
            // 余额日期
            String trsdat = detail.getString("trsdat");
            Date balanceDate = null;
            try {
                // trsdat is read with pattern yyyyMMdd, giving midnight on that day. One
                // unreadable date throws and discards every entry of the response.
                balanceDate = DateTimeUtils.parseDate(trsdat, "yyyyMMdd");
            } catch (ParseException e) {
                throw EBExceiptionUtil.serviceException(
                        String.format(ResManager.loadKDString("解析银行返回余额日期错误：%s", "HisBalanceImpl_6", "ebg-aqap-banks-cmb-opa", new Object[0]), trsdat), e);
            }
            // Converting back through the system zone makes the LocalDateTime show 00:00 on the
            // same calendar day that was parsed.
            Instant instant = balanceDate.toInstant();
            ZoneId zoneId = ZoneId.systemDefault();
            LocalDateTime localDateTime = instant.atZone(zoneId).toLocalDateTime();
            balances[i].setBalanceDateTime(localDateTime);

            // new BigDecimal throws NumberFormatException on a non-numeric or missing balamt, and
            // doBiz then turns that into a service exception.
            balances[i].setAvailableBalance(new BigDecimal(balamt));
            balances[i].setCurrentBalance(new BigDecimal(balamt));
            bankAcnt = new BankAcnt();
            balances[i].setBankAcnt(bankAcnt);
            bankAcnt.setAccNo(accnbr);
            balances[i].setBankCurrency(bankCurrency);
        }
        List<BalanceInfo> balanceInfoList = new ArrayList(balances.length);
        Collections.addAll(balanceInfoList, balances);
        EBBankBalanceResponse ebBankBalanceResponse = new EBBankBalanceResponse(balanceInfoList);
        return ebBankBalanceResponse;
    }

    public LocalDate limitDate() {
        return LocalDate.of(1970, 1, 1);
    }

    public String getDeveloper() {
        return "";
    }

    /**
     * Returns the same code that pack puts into the request head.
     */
    public String getBizCode() {
        return "NTQABINF";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("历史余额查询", "HisBalanceImpl_3", "ebg-aqap-banks-cmb-opa", new Object[0]);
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
