/*
 * Turns a balance reply into an EBBankBalanceResponse holding one BalanceInfo. The reply is parsed
 * directly as XML; a non-success header code, or an account number that differs from the request,
 * raises a service exception. Otherwise the two amounts are converted from hundredths to
 * two-decimal values.
 */
package kd.ebg.aqap.banks.ocbc.dc.services.balance;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ocbc.dc.services.OCBC_DC_Parser;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class TodayBalanceParser {

    public static EBBankBalanceResponse parseTodayBalance(BankBalanceRequest rqst, String rsp) throws EBServiceException {
        EBBankBalanceResponse response = new EBBankBalanceResponse();
        Element root = JDomUtils.string2Root(rsp,RequestContextUtils.getCharset());
        Element opRep = root.getChild("opRep");
        BankResponse bankRsp = OCBC_DC_Parser.parseHeader(opRep);
        // Only code 000000, compared ignoring case, counts as success; anything else, including a
        // missing code, fails with the code and the message joined by a space.
        if (!"000000".equalsIgnoreCase(bankRsp.getResponseCode())) {
            String errorMsg = String.format(ResManager.loadKDString("余额查询失败 :%1$s","TodayBalanceParser_4","ebg-aqap-banks-ocbc-dc",new Object[0]),
                    StringUtils.catWithSpace(new String[]{
                            bankRsp.getResponseCode(), bankRsp.getResponseMessage()}));
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
        Element opResult = opRep.getChild("opResult");
        String ZHHA = opResult.getChildTextTrim("ZHHA");
        String BIZH = opResult.getChildTextTrim("BIZH");
        String ZHYE = opResult.getChildTextTrim("ZHYE");
        String KYYE = opResult.getChildTextTrim("KYYE");
        // 校验账号
        if (!rqst.getAcnt().getAccNo().equalsIgnoreCase(ZHHA)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("请求账号[%1$s]与返回账号[%2$s]不一致。","TodayBalanceParser_5","ebg-aqap-banks-ocbc-dc",new Object[0]),
                    rqst.getAcnt().getAccNo(), ZHHA));
        }
        BalanceInfo balance = new BalanceInfo();
        balance.setBankAcnt(rqst.getAcnt());
        balance.setBankCurrency(BIZH);
        // Amounts arrive in hundredths: ZHYE 12345 becomes 123.45. Scale 2 with rounding mode 0
        // (ROUND_UP) rounds away from zero, so 12345.6 becomes 123.46; a missing or non-numeric
        // amount makes the BigDecimal constructor throw.
        balance.setCurrentBalance(new BigDecimal(ZHYE).divide(new BigDecimal("100.00"), 2,0));
        balance.setAvailableBalance(new BigDecimal(KYYE).divide(new BigDecimal("100.00"), 2,0));
        // The balance time is the local clock at parsing, not a time taken from the reply.
        balance.setBalanceDateTime(LocalDateTime.now());
        response.setBalances(Lists.newArrayList(balance));
        return response;
    }
}
