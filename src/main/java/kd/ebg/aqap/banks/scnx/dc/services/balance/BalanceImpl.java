/*
 * Fetches the current-day balance of one account in one currency. pack builds an XML request with
 * the common header for business code TC001 and a BODY holding the account number and currency.
 * parse checks the header response code, then confirms that the echoed account and currency match
 * the request before building a single BalanceInfo. configFactory sets a text/xml Content-Type and
 * takes the URI from the exchangeUri bank parameter. The same request-context charset is used for
 * the header, for serializing in pack and for decoding in parse.
 */
package kd.ebg.aqap.banks.scnx.dc.services.balance;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.scnx.dc.services.utils.CommonPacker;
import kd.ebg.aqap.banks.scnx.dc.services.utils.CommonParser;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class BalanceImpl extends AbstractBalanceImpl implements IBalance {

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // The charset declared here comes from the same getCharset() call that pack uses to
        // serialize, so the declared and actual encodings agree.
        factory.setHttpHeader("Content-Type", "text/xml;charset=" + RequestContextUtils.getCharset());
        factory.setUri(RequestContextUtils.getBankParameterValue("exchangeUri"));
    }

    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        BankAcnt acnt = bankBalanceRequest.getAcnt();

        //头
        Element root = CommonPacker.packHeader(this.getBizCode());

        Element body = JDomUtils.addChild(root, "BODY");

        // parse reads back these same two tags and compares them with this request.
        JDomUtils.addChild(body, "TX_ACCT_NO", acnt.getAccNo());
        JDomUtils.addChild(body, "CUR_CD", bankBalanceRequest.getBankCurrency());

        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2String(root, encoding);
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String responseStr) {
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);

        BankResponse response = CommonParser.parserHead(root);

        // Any header code other than 000000 aborts with a service exception that carries the
        // bank's code and message, before BODY is read.
        if (!"000000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行响应报文出错，报文返回状态：%1$s,银行返回信息：%2$s","BalanceImpl_0","ebg-aqap-banks-scnx-dc"),response.getResponseCode(), response.getResponseMessage()));
        }

        Element body = root.getChild("BODY");

        String acc_no = body.getChildText("TX_ACCT_NO");
        String currency = body.getChildText("CUR_CD");
        String currentBalance = body.getChildText("CURR_BAL");
        String availableBalance = body.getChildText("AVAL_BAL");

        // equals is called on the request's account number, so a missing TX_ACCT_NO (null) fails
        // the check and raises this mismatch exception.
        if (!bankBalanceRequest.getAcnt().getAccNo().equals(acc_no)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回的账号与请求账号不一致","BalanceImpl_1","ebg-aqap-banks-scnx-dc"));
        }

        // As with the account, a missing CUR_CD returns null and is reported as a currency
        // mismatch.
        if (!bankBalanceRequest.getBankCurrency().equals(currency)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回币别与请求币别不一致","BalanceImpl_2","ebg-aqap-banks-scnx-dc"));
        }

        // Exactly one BalanceInfo is returned for each request.
        List<BalanceInfo> balanceInfos = new ArrayList<BalanceInfo>(16);
        BalanceInfo balanceInfo = new BalanceInfo();
        balanceInfos.add(balanceInfo);

        balanceInfo.setBankAcnt(bankBalanceRequest.getAcnt());
        balanceInfo.setBankCurrency(currency);
        // The timestamp is the local time at parsing, because no balance time is read from the
        // response.
        balanceInfo.setBalanceDateTime(LocalDateTime.now());
        // An absent or empty balance leaves its field unset rather than zero. Text such as
        // 1,000.00 would make new BigDecimal throw NumberFormatException.
        if (StringUtils.isNotEmpty(currentBalance)) {
            balanceInfo.setCurrentBalance(new BigDecimal(currentBalance));
        }
        if (StringUtils.isNotEmpty(availableBalance)) {
            balanceInfo.setAvailableBalance(new BigDecimal(availableBalance));
        }

        EBBankBalanceResponse rsp = new EBBankBalanceResponse();
        rsp.setBalances(balanceInfos);

        return rsp;
    }


    @Override
    public String getDeveloper() {
        return "ht";
    }

    @Override
    public String getBizCode() {
        // pack writes this code into the common header through getBizCode().
        return "TC001";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("当日余额","BalanceImpl_3","ebg-aqap-banks-scnx-dc");
    }


}
