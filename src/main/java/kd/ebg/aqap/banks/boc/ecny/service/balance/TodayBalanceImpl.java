/*
 * Queries the current balance of one digital-currency wallet through transaction b2e0670. balance
 * runs the call through the inherited doBiz and copies the returned entries into a fresh response.
 * pack builds the XML request around a login token taken from LoginAccessManager. parse turns the
 * bank's XML reply into a single BalanceInfo. The login access taken in pack is released in its
 * finally block whether or not packing succeeds.
 */
package kd.ebg.aqap.banks.boc.ecny.service.balance;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boc.ecny.service.Packer;
import kd.ebg.aqap.banks.boc.ecny.service.Parser;
import kd.ebg.aqap.banks.boc.ecny.service.login.LoginAccess;
import kd.ebg.aqap.banks.boc.ecny.service.login.LoginAccessManager;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.apache.commons.lang3.StringUtils;
import org.jdom2.Element;

/*
 * 今日余额
 */
public class TodayBalanceImpl extends AbstractBalanceImpl implements IBalance {

    /**
     * Every request for this service is posted to the same servlet path on the bank connection.
     */
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public boolean match(BankBalanceRequest request) {
        // Accepts every balance request, so no account or currency filtering happens here.
        return true;
    }

    @Override
    public EBBankBalanceResponse balance(BankBalanceRequest request) {
        EBBankBalanceResponse ebBankBalanceResponse = new EBBankBalanceResponse();

        List<BalanceInfo> balanceInfos = new ArrayList<>(1);

        try {
            // An EBServiceException from doBiz is rethrown wrapped in a new one, while any other
            // exception passes through unchanged.
            EBBankBalanceResponse response = doBiz(request);
            balanceInfos.addAll(response.getBalances());
        } catch (EBServiceException e) {
            throw new EBServiceException(e);
        }

        ebBankBalanceResponse.setBalances(balanceInfos);
        return ebBankBalanceResponse;
    }

    public String pack(BankBalanceRequest request) {
        // The login access is taken for its token and must be given back. The finally block
        // releases it even when building the XML fails, and it ignores any error from the release
        // so that the error cannot replace the result or the original exception.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            String token = la.getToken();
            Element root = Packer.getHeader(token, "b2e0670");

            Element trans = JDomUtils.addChild(root, "trans");

            Element trn = JDomUtils.addChild(trans, "trn-b2e0670-rq");

            Element rq = JDomUtils.addChild(trn, "b2e0670-rq");

            // The wallet is identified by the number of the account from request.getAcnt(), while
            // parse reads the account from the request header.
            JDomUtils.addChild(rq, "walletid", request.getAcnt().getAccNo());

            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            try {
                la.unavailableRelease();
            } catch (Exception e) {
            }
        }
    }

    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        BankAcnt acnt = request.getHeader().getAcnt();

        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());

        Parser.parserB2eError(root);// 异常处理

        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0670-rs");
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");

        // The outer response code goes to the login access for a token check before it is judged
        // here.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);

        // The reply carries two status blocks, the outer one in trn-b2e0670-rs and the inner one
        // in b2e0670-rs. Each must hold B001, compared case-insensitively; otherwise a service
        // exception carrying the code and message is thrown.
        if (!"B001".equalsIgnoreCase(rspcod)) {
            throw EBExceiptionUtil
                    .serviceException(String.format(ResManager.loadKDString("查询余额失败:%s", "TodayBalanceImpl_0", "ebg-aqap-banks-boc-ecny", new Object[0]), rspcod + rspmsg));
        }

        Element rs = trn.getChild("b2e0670-rs");
        Element another_status = rs.getChild("status");
        String another_rspcod = another_status.getChildTextTrim("rspcod");
        String another_rspmsg = another_status.getChildTextTrim("rspmsg");

        if (!"B001".equalsIgnoreCase(another_rspcod)) {
            throw EBExceiptionUtil.serviceException("balance query error:" + another_rspcod + another_rspmsg);
        }
        Element walletinfo = rs.getChild("walletinfo");
        String bokbal = walletinfo.getChildTextTrim("walletbal");

        List<BalanceInfo> balances = new ArrayList<>(1);
        BalanceInfo balanceInfo = new BalanceInfo();
        balances.add(balanceInfo);
        // An empty or missing walletbal leaves the current balance unset rather than zero, and a
        // non-numeric one makes the BigDecimal constructor throw NumberFormatException.
        if (!StringUtils.isEmpty(bokbal)) {
            balanceInfo.setCurrentBalance(new BigDecimal(bokbal));
        }
        balanceInfo.setBankAcnt(acnt);
        balanceInfo.setBankCurrency(request.getBankCurrency());
        // The balance time is the local clock at parse time, not a time sent by the bank.
        balanceInfo.setBalanceDateTime(LocalDateTime.now());
        return new EBBankBalanceResponse(balances);
    }

    @Override
    public String getDeveloper() {
        return "Alex Doe";
    }

    @Override
    public String getBizCode() {
        // The same code is written into the request header and the element names in pack.
        return "b2e0670";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("今日余额", "TodayBalanceImpl_1", "ebg-aqap-banks-boc-ecny", new Object[0]);
    }
}
