/*
 * Queries today's balances for a batch of accounts. pack builds an Iss_Itreasury/QueryReq XML
 * request with one QueryContent per account. parse reads QueryRen from the reply and throws unless
 * ProcessCode is 0000. On success it turns each RenContent into a BalanceInfo stamped with the
 * current time, so one bad reply fails the whole batch rather than single accounts.
 */
package kd.ebg.aqap.banks.itbjfcl.dc.services.balance;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.itbjfcl.dc.services.util.Helper;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.ITodayBatchBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class BalanceImpl extends AbstractBalanceImpl implements ITodayBatchBalance {

    @Override
    public void configFactory(ConnectionFactory factory) {
        // This path is the same one HisBalanceImpl uses; the OperationType inside the body is what
        // tells the two queries apart.
        factory.setUri("/FrontEnd/FrontEndServlet");
    }

    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        Element root = JDomUtils.createRoot("Iss_Itreasury");
        Element queryReq = JDomUtils.addChild(root, "QueryReq");
        // Inner or outer is decided once, from the request's own account, and that type is then
        // used for every account in the batch.
        boolean innerAcnt = Helper.isInnerAcnt(bankBalanceRequest.getAcnt().getAccNo());
        // Inner accounts send 4 and others send 6; the history query uses 5 and 7 instead.
        JDomUtils.addChild(queryReq, "OperationType", innerAcnt ? "4" : "6");
        JDomUtils.addChild(queryReq, "SystemID", "ERP");
        // The milliseconds are separated by a space, not a dot: 09:05:03.007 renders as 09:05:03
        // 007 after the date.
        JDomUtils.addChild(queryReq, "SendTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss SSS")));
        List<BankAcnt> bankAcntList = bankBalanceRequest.getBankAcntList();
        for (BankAcnt acnt : bankAcntList) {
            Element queryContent = JDomUtils.addChild(queryReq, "QueryContent");
            JDomUtils.addChild(queryContent, "AccountNo", acnt.getAccNo());
            // The five REVERSE elements are always sent, each empty.
            JDomUtils.addChild(queryContent, "REVERSE1", "");
            JDomUtils.addChild(queryContent, "REVERSE2", "");
            JDomUtils.addChild(queryContent, "REVERSE3", "");
            JDomUtils.addChild(queryContent, "REVERSE4", "");
            JDomUtils.addChild(queryContent, "REVERSE5", "");
        }
        // The XML is encoded with the request-context charset, not a fixed one.
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String xml) {
        Element root = JDomUtils.string2Root(xml, RequestContextUtils.getCharset());
        Element queryRen = JDomUtils.getChildElement(root, "QueryRen");
        String processCode = JDomUtils.getChildText(queryRen, "ProcessCode");
        String processDesc = JDomUtils.getChildText(queryRen, "ProcessDesc");
        // Any code other than 0000, including a missing one, since equalsIgnoreCase(null) is
        // false, aborts the batch with the bank's code and description.
        if (!"0000".equalsIgnoreCase(processCode)) {
            // 明确失败，抛出异常
            throw EBExceiptionUtil.serviceException(String.format(
                    ResManager.loadKDString("查询余额失败，银行返回错误码:%1$s错误信息:%2$s", "BalanceImpl_2", "ebg-aqap-banks-itbjfcl-dc"),
                    processCode, processDesc));
        }
        List<Element> elements = queryRen.getChildren("RenContent");
        List<BalanceInfo> balances = new ArrayList<>(16);
        for (Element renContent : elements) {
            String accountNo = JDomUtils.getChildText(renContent, "AccountNo");
            // Thousands separators are stripped before parsing, so 1,234.50 becomes 1234.50. A
            // value BigDecimal still cannot parse makes this method throw.
            String balance = JDomUtils.getChildText(renContent, "Balance").replaceAll(",", "");
            String actualBalance = JDomUtils.getChildText(renContent, "ActualBalance").replaceAll(",", "");
            BalanceInfo balanceInfo = new BalanceInfo();
            BankAcnt bankAcnt = new BankAcnt();
            bankAcnt.setAccNo(accountNo);
            balanceInfo.setBankAcnt(bankAcnt);
            // Currency comes from the request rather than the reply, so every entry gets the same
            // currency.
            balanceInfo.setBankCurrency(bankBalanceRequest.getBankCurrency());
            balanceInfo.setBalanceDateTime(LocalDateTime.now());
            // Current balance is taken from ActualBalance, while available balance is taken from
            // Balance.
            balanceInfo.setCurrentBalance(new BigDecimal(actualBalance));
            balanceInfo.setAvailableBalance(new BigDecimal(balance));
            balances.add(balanceInfo);
        }
        return new EBBankBalanceResponse(balances);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public int limit() {
        // Reports 100 to the framework as this service's limit; pack itself writes one
        // QueryContent for each account it is given.
        return 100;
    }
}
