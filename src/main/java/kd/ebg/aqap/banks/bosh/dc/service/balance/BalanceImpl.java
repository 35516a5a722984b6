/*
 * Queries the current-day balance for one account. pack builds an XML request holding a count of 1
 * and the account number, wraps it with a fresh sequence and strips indentation and line breaks.
 * It then logs in for a session and wraps the body as a batchQueryBalanceCurrent1_1Op business
 * request. parse checks the response code, walks every result entry and rejects any entry whose
 * account differs from the requested one. It turns each remaining entry's book and available
 * balances into a BalanceInfo. configFactory points the connection at the servlet path and sets a
 * User-Agent header.
 */
package kd.ebg.aqap.banks.bosh.dc.service.balance;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bosh.dc.service.login.LoginAndOut;
import kd.ebg.aqap.banks.bosh.dc.utils.CommumicationHelper;
import kd.ebg.aqap.banks.bosh.dc.utils.Packer;
import kd.ebg.aqap.banks.bosh.dc.utils.Parser;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 上海银行余额查询实现类
 */
public class BalanceImpl extends AbstractBalanceImpl implements IBalance {

    @Override
    public String getDeveloper() {
        return "Alex Doe";
    }

    @Override
    public String getBizCode() {
        // Same operation code that pack passes to getCommonBizReqData.
        return "batchQueryBalanceCurrent1_1Op";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询当日余额", "BalanceImpl_0", "ebg-aqap-banks-bosh-dc", new Object[0]);
    }

    /**
     * 报文打包
     */
    @Override
    public String pack(BankBalanceRequest request) {
        // A new sequence is generated for each request and goes into the packed message.
        String squence = Sequence.genSequence();

        Element reqParam = new Element("ReqParam");
        // SUMU is set to 1, matching the single opRequest added below for the header account.
        JDomUtils.addChild(reqParam, "SUMU", "1");
        Element opReqSet = new Element("opReqSet");
        Element opRequest = new Element("opRequest");
        JDomUtils.addChild(opRequest, "ACNO", request.getHeader().getAcnt().getAccNo());
        JDomUtils.addChild(opReqSet, opRequest);
        JDomUtils.addChild(reqParam, opReqSet);

        String packAll = Packer.packAllInOne(squence, reqParam);
        //报文去除缩进、换行
        packAll = JDomUtils.xml2XmlWithOutIndentLineSeparator(packAll, CommumicationHelper.getEncoding4Comm());
        // pack calls login4GetSession every time it runs, after the body is finished, so the
        // session only wraps the final request.
        String session = LoginAndOut.login4GetSession();
        return Packer.getCommonBizReqData(session, "batchQueryBalanceCurrent1_1Op", packAll);
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        BankAcnt acnt = request.getHeader().getAcnt();
        // The response status is checked against "0" before the body is parsed again as GBK XML to
        // reach opResultSet.
        BankResponse rsp = Parser.parseResponse(responseStr);
        ParserUtils.checkRspCode(acnt, ResManager.loadKDString("余额查询", "BalanceImpl_1", "ebg-aqap-banks-bosh-dc",
                new Object[0]), rsp, "0");
        Element root = JDomUtils.string2Root(responseStr, "GBK");
        Element opRep = root.getChild("opRep");
        Element opResultSet = opRep.getChild("opResultSet");
        // Every child of opResultSet is treated as one account result; an empty set gives an empty
        // balance list, not an error.
        List list = opResultSet.getChildren();
        List<BalanceInfo> balanceInfos = new ArrayList<>(16);
        for (int i = 0; i < list.size(); i++) {
            Element opRequest = (Element) list.get(i);
            String ACNO = ParserUtils.getUnNullElementTextValue(opRequest, "ACNO",
                    ResManager.loadKDString("账号", "BalanceImpl_2", "ebg-aqap-banks-bosh-dc",
                            new Object[0]));
            String BIZH = ParserUtils.getUnNullElementTextValue(opRequest, "BIZH",
                    ResManager.loadKDString("币种", "BalanceImpl_3", "ebg-aqap-banks-bosh-dc",
                            new Object[0]));
            String YUER = ParserUtils.getUnNullElementTextValue(opRequest, "YUER",
                    ResManager.loadKDString("账面余额", "BalanceImpl_4", "ebg-aqap-banks-bosh-dc",
                            new Object[0]));
            String KYER = ParserUtils.getUnNullElementTextValue(opRequest, "KYER",
                    ResManager.loadKDString("可用余额", "BalanceImpl_5", "ebg-aqap-banks-bosh-dc",
                            new Object[0]));
            // A result for any other account stops the whole parse with a service exception naming
            // both numbers, so no partial list is returned.
            if (!ACNO.equals(acnt.getAccNo())) {
                throw EBExceiptionUtil.serviceException(
                        String.format(
                                ResManager.loadKDString("请求账号%s", "BalanceImpl_9", "ebg-aqap-banks-bosh-dc", new Object[0]),
                                acnt.getAccNo())
                                +
                                String.format(
                                        ResManager.loadKDString("和银行返回账号%s不一致", "BalanceImpl_10",
                                                "ebg-aqap-banks-bosh-dc", new Object[0]), ACNO));
            }
            // 账号存在
            {
                //账号正确,建立余额信息类
                BalanceInfo balance = new BalanceInfo();
                balance.setBankAcnt(acnt);
                balance.setBankCurrency(BIZH);
                // An empty balance string leaves that field unset; a non-numeric one makes the
                // BigDecimal constructor throw NumberFormatException.
                if (!StringUtils.isEmpty(KYER)) {
                    balance.setAvailableBalance(new BigDecimal(KYER));
                }
                if (!StringUtils.isEmpty(YUER)) {
                    balance.setCurrentBalance(new BigDecimal(YUER));
                }
                // The balance time is the local time when the response is parsed, not a value read
                // from the response.
                balance.setBalanceDateTime(LocalDateTime.now());
                balanceInfos.add(balance);
            }
        }
        return new EBBankBalanceResponse(balanceInfos);
    }


    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // The history balance service sets this same path and header.
        factory.setUri("/CM/APIReqServlet");
        factory.setHttpHeader("User-Agent", "MSIE");
    }
}
