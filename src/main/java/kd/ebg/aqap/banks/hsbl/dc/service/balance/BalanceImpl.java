/*
 * Fetches one account's balance for one day, and applies only when the configured balance method
 * is FILE. pack builds a simulator XML with a BALANCE head and a body naming one account, currency
 * and date. parse checks the header code, reads the first list entry, and verifies both the
 * returned account and the entry's status. It then turns the amounts and timestamp into a single
 * BalanceInfo. Both directions use the request context charset for XML conversion.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.balance;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.hsbl.dc.service.HSBL_DC_Packer;
import kd.ebg.aqap.banks.hsbl.dc.service.HSBL_DC_Parser;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class BalanceImpl extends AbstractBalanceImpl implements IBalance {

    @Override
    public boolean match(BankBalanceRequest request) {
        // The comparison ignores case, so "file" also matches. A null setting throws
        // NullPointerException here.
        String balanceMethod = BankBusinessConfig.getBalanceMethod();
        return balanceMethod.equalsIgnoreCase("FILE");
    }

    @Override
    public String getDeveloper() {
        return "bank_dev";
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("当日余额", "BalanceImpl_11", "ebg-aqap-banks-hsbl-dc", new Object[0]);
    }

    @Override
    public String pack(BankBalanceRequest rqst) {
        Element simulator = JDomUtils.createRoot("simulator");

        Element head = HSBL_DC_Packer.createHead("BALANCE");
        JDomUtils.addChild(simulator, head);

        Element body = JDomUtils.addChild(simulator, "body");
        Element reqPara = JDomUtils.addChild(body, "reqPara");
        // reqCount is fixed at 1, matching the single list element added below.
        JDomUtils.addChild(reqPara, "reqCount", "1");
        LocalDate startDate = rqst.getStartDate();
        // Without a start date, the request asks for today's balance in the JVM's default time
        // zone, formatted as eight digits, yyyyMMdd.
        if (null == startDate) {
            startDate = LocalDate.now();
        }
        JDomUtils.addChild(reqPara, "balDate", DateUtil.formatDate(startDate, "yyyyMMdd"));
        Element list = JDomUtils.addChild(reqPara, "list");
        JDomUtils.addChild(list, "acntNo", rqst.getAcnt().getAccNo());
        JDomUtils.addChild(list, "acntType", "");
        JDomUtils.addChild(list, "currency", rqst.getBankCurrency());

        return JDomUtils.root2String(simulator, RequestContextUtils.getCharset());
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest rqst, String rspStr) {
        BankAcnt acnt = rqst.getAcnt();
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        // The header check runs first. Any response code other than BIZ_SUCCESS, compared
        // case-insensitively, aborts with that code and message.
        BankResponse rsp = HSBL_DC_Parser.parseHeader(root);
        if (!"BIZ_SUCCESS".equalsIgnoreCase(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("余额查询失败,%1$s,%2$s", "BalanceImpl_27", "ebg-aqap-banks-hsbl-dc", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        Element body = JDomUtils.getChildElementNotNull(root, "body");
        Element rspPara = JDomUtils.getChildElementNotNull(body, "rspPara");
        List<Element> lists = rspPara.getChildren("list");
        // A reply with no list elements is treated as an error, not as an empty result.
        if (null == lists || lists.size() < 1) {
            String error = ResManager.loadKDString("余额查询失败 ,list节点为空", "BalanceImpl_12", "ebg-aqap-banks-hsbl-dc", new Object[0]);
            throw EBExceiptionUtil.serviceException(error);
        }
        //只存在一条记录
        Element list = lists.get(0);
        // Any list entries after the first are ignored.
        Element status = JDomUtils.getChildElementNotNull(list, "status");
        String ReturnCode = JDomUtils.getChildTextTrimNotNull(status, "code", ResManager.loadKDString("业务状态码", "BalanceImpl_13", "ebg-aqap-banks-hsbl-dc", new Object[0]));
        String ReturnMsg = JDomUtils.getChildTextTrim(status, "msg");
        String acNo = JDomUtils.getChildTextTrimNotNull(list, "acntNo", ResManager.loadKDString("帐号", "BalanceImpl_14", "ebg-aqap-banks-hsbl-dc", new Object[0]));
        String currency = JDomUtils.getChildTextTrimNotNull(list, "currency", ResManager.loadKDString("币种代码", "BalanceImpl_15", "ebg-aqap-banks-hsbl-dc", new Object[0]));
        //账户金额
        String bal = JDomUtils.getChildTextTrimNotNull(list, "balance", ResManager.loadKDString("帐户余额", "BalanceImpl_16", "ebg-aqap-banks-hsbl-dc", new Object[0]));
        String availBal = JDomUtils.getChildTextTrimNotNull(list, "aviBalance", ResManager.loadKDString("可用余额", "BalanceImpl_17", "ebg-aqap-banks-hsbl-dc", new Object[0]));
        String balDate = JDomUtils.getChildTextTrimNotNull(list, "balDate", ResManager.loadKDString("余额日期", "BalanceImpl_18", "ebg-aqap-banks-hsbl-dc", new Object[0]));
        String lastDayBalance = JDomUtils.getChildTextTrimNotNull(list, "lastDayBalance", ResManager.loadKDString("上日余额", "BalanceImpl_19", "ebg-aqap-banks-hsbl-dc", new Object[0]));

        // The account check runs before the entry status check. A mismatched account is therefore
        // reported as a mismatch even when the entry's code is also a failure.
        if (!acnt.getAccNo().equalsIgnoreCase(acNo)) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("余额查询失败 ,返回账号%1$s和请求账号%2$s不一致.", "BalanceImpl_29", "ebg-aqap-banks-hsbl-dc", new Object[0]),
                            acNo, acnt.getAccNo()));
        }
        // The entry carries its own status, separate from the header's, and both must be
        // BIZ_SUCCESS.
        if (!"BIZ_SUCCESS".equalsIgnoreCase(ReturnCode)) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("余额查询失败 ,%1$s,%2$s", "BalanceImpl_30", "ebg-aqap-banks-hsbl-dc", new Object[0]),
                            ReturnCode, ReturnMsg));
        }
        BalanceInfo balance = new BalanceInfo();
        balance.setBankCurrency(currency);
        balance.setBankAcnt(rqst.getAcnt());
        //账户总余额
        balance.setCurrentBalance(new BigDecimal(bal));

        // Available and last-day balances are set only when non-empty; otherwise those fields stay
        // unset. The current balance has no such check, and new BigDecimal throws
        // NumberFormatException on an empty or non-numeric value.
        if (!StringUtils.isEmpty(availBal)) {
            //可用余额
            balance.setAvailableBalance(new BigDecimal(availBal));
        }

        //昨日余额
        if (!StringUtils.isEmpty(lastDayBalance)) {
            balance.setLastDayAvlBalance(new BigDecimal(lastDayBalance));
        }
    
        // 余额日期
        try {
            // The returned date must have all fourteen digits, yyyyMMddHHmmss, unlike the
            // eight-digit date sent in the request. An eight-digit value fails to parse and is
            // reported as a service exception that quotes the received text.
            LocalDateTime bankTime = LocalDateTime.parse(balDate, DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
            balance.setBalanceDateTime(bankTime);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("解析账户余额时间异常。返回数据[%s]不一致。", "BalanceImpl_31", "ebg-aqap-banks-hsbl-dc", new Object[0]), balDate), e);
        }

        // The response always holds exactly one BalanceInfo.
        return new EBBankBalanceResponse(Lists.newArrayList(balance));
    }
}
