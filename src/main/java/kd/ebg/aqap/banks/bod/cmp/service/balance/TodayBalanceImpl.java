/*
 * Queries the current balance of one account using business code 200108. pack builds an XML head
 * and body and wraps it with Packer.buildCommonMsg. parse checks the head's response code, the
 * body and the echoed account number, then returns a single BalanceInfo. recv post-processes the
 * raw response through BOD_CMPUtils.parseRecvMsg, and configFactory sets the form-urlencoded
 * Content-Type header. Packer, Parser and BOD_CMPUtils are shared with DetailImpl.
 */
package kd.ebg.aqap.banks.bod.cmp.service.balance;

import com.google.common.collect.Lists;

import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDateTime;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bod.cmp.service.Packer;
import kd.ebg.aqap.banks.bod.cmp.service.Parser;
import kd.ebg.aqap.banks.bod.cmp.utils.BOD_CMPUtils;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class TodayBalanceImpl extends AbstractBalanceImpl implements IBalance {


    /**
     * The head carries the same code that getBizCode returns, plus the request sequence id. The
     * body carries the account number and the bank currency code. The XML is serialized in the
     * request charset without an XML declaration before it is wrapped.
     */
    @Override
    public String pack(BankBalanceRequest bankBalanceRequest)  {
        Element root = Packer.createHead("200108", bankBalanceRequest.getHeader().getRequestSeqID());
        Element body = JDomUtils.addChild(root, "body");

        JDomUtils.addChild(body, "acno", bankBalanceRequest.getAcnt().getAccNo());
        JDomUtils.addChild(body, "cur_code", bankBalanceRequest.getBankCurrency());
        String xmlMessage = JDomUtils.root2StringWithoutXMLDeclaration(root, RequestContextUtils.getCharset());
        return Packer.buildCommonMsg(xmlMessage);
    }



    /**
     * Parser.parserHead reads the response code and message from the head. The balance fields come
     * from the body's acno, cur_code, balance and use_balance children.
     */
    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String bankResponse) {
        Element root = JDomUtils.string2Root(bankResponse, RequestContextUtils.getCharset());
        BankResponse response = Parser.parserHead(root);
        // Only the exact code "0" counts as success. Any other code aborts with the bank's own
        // code and message in the error.
        if (!"0".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询余额失败，银行返回的交易状态码为：%1$s,银行返回的信息为：%2$s", "TodayBalanceImpl_7", "ebg-aqap-banks-bod-cmp", new Object[0]), response.getResponseCode(), response.getResponseMessage()));
        }

        Element body = root.getChild("body");
        // A body with no child elements aborts, so the field reads below always have a body to
        // work on.
        if (null == body.getChildren() || body.getChildren().size() == 0) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("查询失败，银行返回报文中body节点为空！", "TodayBalanceImpl_2", "ebg-aqap-banks-bod-cmp", new Object[0]));
        }

        String accountNo = body.getChildTextTrim("acno");
        String currency = body.getChildTextTrim("cur_code");
        String balance = body.getChildTextTrim("balance");// 账户余额/账面余额
        String availableBalance = body.getChildTextTrim("use_balance"); //可用余额
        // The account number the bank returns must equal the requested one exactly. Otherwise the
        // result is rejected rather than recorded against the wrong account.
        if (!bankBalanceRequest.getAcnt().getAccNo().equals(accountNo)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("余额查询失败，请求账号：%1$s,与银行返回账号：%2$s不一致", "TodayBalanceImpl_8", "ebg-aqap-banks-bod-cmp", new Object[0]), bankBalanceRequest.getAcnt().getAccNo(), accountNo));
        }
        BalanceInfo balanceInfo = new BalanceInfo();
        balanceInfo.setBankAcnt(bankBalanceRequest.getAcnt());
        balanceInfo.setBankCurrency(currency);
        // balance is required: a missing or non-numeric value makes the BigDecimal constructor
        // throw. The balance time is the local clock at parse time, not a time sent by the bank.
        balanceInfo.setCurrentBalance(new BigDecimal(balance));
        balanceInfo.setBalanceDateTime(LocalDateTime.now());
        // The available balance is optional and stays unset when use_balance is empty or missing.
        if(!StringUtils.isEmpty(availableBalance))
            balanceInfo.setAvailableBalance(new BigDecimal(availableBalance));
        return new EBBankBalanceResponse(Lists.newArrayList(balanceInfo));
    }

    @Override
    public String getDeveloper() {
        return "ebgdev";
    }


    @Override
    public String getBizCode() {
        return "200108";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("账户余额查询", "TodayBalanceImpl_6", "ebg-aqap-banks-bod-cmp", new Object[0]);
    }

    /**
     * The parent reads the stream first, and BOD_CMPUtils.parseRecvMsg then turns that raw text
     * into the string that is returned.
     */
    @Override
    public String recv(InputStream in) {
        return BOD_CMPUtils.parseRecvMsg(super.recv(in));
    }

    /**
     * Every request of this service is sent with a form-urlencoded Content-Type header.
     */
    public void configFactory(ConnectionFactory connectionFactory) {
        connectionFactory.addHeader("Content-Type", "application/x-www-form-urlencoded");
    }

}
