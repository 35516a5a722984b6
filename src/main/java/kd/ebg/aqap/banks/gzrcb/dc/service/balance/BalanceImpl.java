/*
 * Queries the balance of one account with transaction code YQ261. pack puts the account, currency
 * and signing text into the main_data body and wraps it in a common head with a new channel
 * sequence. parse checks the head's response code, confirms the returned account is the one asked
 * for, and turns the amounts into a single BalanceInfo.
 */
package kd.ebg.aqap.banks.gzrcb.dc.service.balance;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gzrcb.dc.service.GRC_DC_Parser;
import kd.ebg.aqap.banks.gzrcb.dc.service.utils.PackerUtil;
import kd.ebg.aqap.banks.gzrcb.dc.service.utils.ParserUtil;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.utils.BankResponseResult;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 账户余额查询（交易码代码中未见，此处自定 YQ261）
 */
public class BalanceImpl extends AbstractBalanceImpl implements IBalance {

    /**
     * The signing text is the configured user number and the account joined by a vertical bar, for
     * example user number U01 and account 6200 give U01|6200.
     */
    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        String accNo = bankBalanceRequest.getAcnt().getAccNo();
        Element body = PackerUtil.buildBody();
        //账号
        JDomUtils.addChild(body, "ZHANGH", accNo);
        //币种
        JDomUtils.addChild(body, "HUOBDH", bankBalanceRequest.getBankCurrency());
        //原文：用户号|账号
        PackerUtil.setSignPlainText(body, RequestContextUtils.getBankParameterValue("userNo") + "|" + accNo);
        // The one-argument buildRoot generates a fresh channel sequence on each call, so every
        // balance request carries its own sequence.
        return PackerUtil.getPackedStr(getBizCode(), PackerUtil.buildRoot(body));
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String response) {
        Element root = GRC_DC_Parser.parseString2Root(response);
        BankResponseResult result = ParserUtil.paserHeadResponse(JDomUtils.getChildElement(root, "comm_head"));
        // A response code outside the success codes stops parsing here, and the exception carries
        // the bank's code and message.
        if (!result.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询余额失败，银行返回的交易状态码为：%1$s,银行返回的信息为：%2$s",
                    "BalanceImpl_0", "ebg-aqap-banks-gzrcb-dc", new Object[0]), result.getResponseCode(), result.getBankMessage()));
        }
        Element body = JDomUtils.getChildElement(root, "main_data");
        String accNo = JDomUtils.getChildTextTrim(body, "ZHANGH");
        // Guards against a reply for another account; the check is an exact string match against
        // the trimmed returned text.
        if (!bankBalanceRequest.getAcnt().getAccNo().equals(accNo)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("余额查询失败，请求账号：%1$s,与银行返回账号：%2$s不一致",
                    "BalanceImpl_1", "ebg-aqap-banks-gzrcb-dc", new Object[0]), bankBalanceRequest.getAcnt().getAccNo(), accNo));
        }
        BalanceInfo balanceInfo = new BalanceInfo();
        balanceInfo.setBankAcnt(bankBalanceRequest.getAcnt());
        balanceInfo.setBankCurrency(JDomUtils.getChildTextTrim(body, "HUOBDH"));
        //账户余额
        balanceInfo.setCurrentBalance(new BigDecimal(JDomUtils.getChildTextTrim(body, "ZHHUYE")));
        //可用余额
        String availableBalance = JDomUtils.getChildTextTrim(body, "KEYOYE");
        // Unlike the current balance above, which must parse as a number, the available balance is
        // optional and is left unset when the bank sends it blank.
        if (!StringUtils.isEmpty(availableBalance)) {
            balanceInfo.setAvailableBalance(new BigDecimal(availableBalance));
        }
        // The balance time comes from the local clock at parse time, not from the response.
        balanceInfo.setBalanceDateTime(LocalDateTime.now());
        return new EBBankBalanceResponse(Lists.newArrayList(balanceInfo));
    }

    @Override
    public String getDeveloper() {
        return "devuser";
    }

    @Override
    public String getBizCode() {
        return "YQ261";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("账户余额查询", "BalanceImpl_2", "ebg-aqap-banks-gzrcb-dc", new Object[0]);
    }
}
