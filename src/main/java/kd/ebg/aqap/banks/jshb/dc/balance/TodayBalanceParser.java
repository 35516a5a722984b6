/*
 * Turns the bank's balance reply into a response with one entry. It unwraps the message, parses
 * the XML, rejects a failing response code, checks the account number and then copies the
 * balances. Rejections are thrown as service exceptions with a localized reason.
 */
package kd.ebg.aqap.banks.jshb.dc.balance;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jshb.dc.utils.ParserUtil;
import kd.ebg.aqap.banks.jshb.dc.utils.TCommon;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class TodayBalanceParser {
    public EBBankBalanceResponse parseTodayBalance(BankBalanceRequest rqst, String rspStr) {
        rspStr = TCommon.parseRecvMsg(rspStr);
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        BankResponse rsp = ParserUtil.parseResponeCode(root);
        // "0_0000" is the bank's success code
        if (!"0_0000".equals(rsp.getResponseCode())) {
            // The bank's code and message fill the first and second placeholders of the localized
            // text.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("余额查询失败，原因：%1$s,%2$s", "TodayBalanceParser_2", "ebg-aqap-banks-jshb-dc", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        Element body = JDomUtils.getChildElement(root, "body");
        EBBankBalanceResponse balanceRsp = new EBBankBalanceResponse();
        BalanceInfo balanceInfo = new BalanceInfo();
        String acno = body.getChildTextTrim("acno");
        String balance = body.getChildTextTrim("balance");
        String use_balance = body.getChildTextTrim("use_balance");
        // The comparison starts from the requested account. A reply with no acno element gives
        // null here, so it fails as a mismatch instead of throwing a NullPointerException.
        if (!rqst.getAcnt().getAccNo().equals(acno)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("余额查询失败,原因:请求账号与银行响应的账号不一致.", "TodayBalanceParser_1", "ebg-aqap-banks-jshb-dc", new Object[0]));
        }
        balanceInfo.setBankAcnt(rqst.getAcnt());
        balanceInfo.setBankCurrency(rqst.getBankCurrency());
        // The timestamp is the local time of parsing; no time from the reply is read here.
        balanceInfo.setBalanceDateTime(LocalDateTime.now());
        // An empty or missing balance leaves the field unset rather than zero. A present value
        // must be a plain decimal, because the BigDecimal constructor throws NumberFormatException
        // otherwise: "1,000.00" fails, while "1000.00" gives 1000.00.
        if (!StringUtils.isEmpty(balance)) {
            balanceInfo.setCurrentBalance(new BigDecimal(balance));
        }
        if (!StringUtils.isEmpty(use_balance)) {
            balanceInfo.setAvailableBalance(new BigDecimal(use_balance));
        }
        List<BalanceInfo> list = new ArrayList<>(16);
        list.add(balanceInfo);
        balanceRsp.setBalances(list);

        return balanceRsp;
    }


}
