/*
 * Queries the current balance of one account in one currency. pack builds an XML request under biz
 * code 03020101A0008 with a new sequence from gen18Sequence. parse checks the response status,
 * then maps the book and available balances from body/dto into a single BalanceInfo.
 */
package kd.ebg.aqap.banks.cdcb.cms.service.balance;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cdcb.cms.utils.Packer;
import kd.ebg.aqap.banks.cdcb.cms.utils.Parser;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class TodayBalanceImpl extends AbstractBalanceImpl implements IBalance {
    public TodayBalanceImpl() {
    }

    public String pack(BankBalanceRequest bankBalanceRequest) {
        Element ap = Packer.creatHead("03020101A0008", Sequence.gen18Sequence());
        Element body = JDomUtils.addChild(ap,"body");
        JDomUtils.addChild(body,"acctNo",bankBalanceRequest.getAcnt().getAccNo());
        JDomUtils.addChild(body,"currency", bankBalanceRequest.getBankCurrency());
        // The XML is serialized without a declaration in the request's charset, then wrapped by
        // Packer.createCommonMsg into the message that is sent.
        String request = JDomUtils.root2StringWithoutXMLDeclaration(ap, RequestContextUtils.getCharset());
        return Packer.createCommonMsg(request);
    }

    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String rspStr) {
        Element element = Parser.getResponseElement(rspStr);
        // The status check runs before any body field is read.
        Parser.resSuccessCheck(element);
        Element body = element.getChild("body");
        Element dto=body.getChild("dto");
        String bookBal = dto.getChildText("bookBal");
        String avaliableBal = dto.getChildText("avaliableBal");
        dto.getChildText("frzBal");
        BalanceInfo balanceInfo = new BalanceInfo();
        balanceInfo.setBankAcnt(bankBalanceRequest.getAcnt());
        // The balance time is the local clock at parse time, not a value from the bank, and the
        // currency is echoed from the request.
        balanceInfo.setBalanceDateTime(LocalDateTime.now());
        balanceInfo.setBankCurrency(bankBalanceRequest.getBankCurrency());
        // A missing or empty balance becomes 0.00 (scale 2) instead of reaching BigDecimal
        // parsing. For example, bookBal 125.30 with an empty avaliableBal gives current 125.30 and
        // available 0.00.
        BigDecimal zero = new BigDecimal("0.00");
        if (StringUtils.isNotEmpty(bookBal)) {
            balanceInfo.setCurrentBalance(new BigDecimal(bookBal));
        } else {
            balanceInfo.setCurrentBalance(zero);
        }

        if (StringUtils.isNotEmpty(avaliableBal)) {
            balanceInfo.setAvailableBalance(new BigDecimal(avaliableBal));
        } else {
            balanceInfo.setAvailableBalance(zero);
        }

        ArrayList<BalanceInfo> balanceInfos = new ArrayList<BalanceInfo>();
        balanceInfos.add(balanceInfo);
        // The response always holds exactly one entry, for the requested account and currency.
        return new EBBankBalanceResponse(balanceInfos);
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return "03020101A0008";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("余额查询","TodayBalanceImpl_0","ebg-aqap-banks-cdcb-cms",new Object[0]);
    }
}
