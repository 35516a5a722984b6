/*
 * Queries a corporate account's balance over the bank's HTTP channel under business code CBE002.
 * pack puts "CBE002|#" in front of the request text that Packer builds. parse splits the reply at
 * the first "#" into a pipe-separated header and a body, and rejects any header code other than
 * "0000". It then decodes the body and reads the current and available balance from opRep/opResult
 * into a single BalanceInfo.
 */
package kd.ebg.aqap.banks.gxnx.cmp.services.balance;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gxnx.cmp.services.utils.Packer;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 对公账户余额查询
 */
public class BalanceImpl extends AbstractBalanceImpl implements IBalance {
    @Override
    public void configFactory(ConnectionFactory factory) {
        // The detail and payment services use the same path and header; the business code at the
        // front of the message selects the operation.
        factory.setUri("/corporbank/httpAccess");
        factory.setHttpHeader("Content-Type", "text/xml; charset=UTF-8");
    }

    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        String balanceReq = Packer.packBalance(bankBalanceRequest);
        // The message is a header and a body joined by "#"; the header is the business code
        // followed by an empty pipe-separated field.
        return "CBE002|#" + balanceReq;
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String rspStr) {
        // The reply uses the same layout: the text before the first "#" is a header such as
        // "0000|..." and everything after it is the encoded XML body.
        int index = rspStr.indexOf("#");
        String[] split = rspStr.substring(0, index).split("\\|");
        String responseCode = split[0];
        // The code is compared case-insensitively, and any other value is reported with the second
        // header field as its message, e.g. "E101|bad acct#" gives code E101 and message "bad
        // acct".
        if (!"0000".equalsIgnoreCase(responseCode)) {
            String responseMsg = split[1];
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询余额异常，银行返回错误码:%1$s 错误信息:%2$s", "BalanceImpl_0", "ebg-aqap-banks-gxnx-cmp"), responseCode, responseMsg));
        }
        // Adding one to index skips the "#" itself, and the body is decoded by Packer before JDOM
        // parses it with the request charset.
        String body = rspStr.substring(index + 1);
        body = Packer.decodeResponse(body);
        Element root = JDomUtils.string2Root(body, RequestContextUtils.getCharset());
        Element opRep = root.getChild("opRep");

        Element opResult = opRep.getChild("opResult");

        // Both values go straight into new BigDecimal, so an empty or non-numeric value makes
        // parse throw rather than report a zero balance.
        String balance = JDomUtils.getChildText(opResult, "balance");//当前余额
        String balanceAvailable = JDomUtils.getChildText(opResult, "balanceAvailable");//可用余额


        List<BalanceInfo> balanceInfos = new ArrayList<>(10);

        BalanceInfo balanceInfo = new BalanceInfo();

        balanceInfo.setBankCurrency(bankBalanceRequest.getBankCurrency());
        balanceInfo.setCurrentBalance(new BigDecimal(balance));
        balanceInfo.setAvailableBalance(new BigDecimal(balanceAvailable));
        // No time is read from the reply, so the balance is stamped with the server's local time
        // at parse; the currency and account are copied from the request.
        balanceInfo.setBalanceDateTime(LocalDateTime.now());
        balanceInfo.setBankAcnt(bankBalanceRequest.getAcnt());

        balanceInfos.add(balanceInfo);
        return new EBBankBalanceResponse(balanceInfos);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // Matches the "CBE002" prefix that pack writes.
        return "CBE002";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("对公账号余额查询", "BalanceImpl_2", "ebg-aqap-banks-gxnx-cmp");
    }
}
