/*
 * Builds and reads the b2e0050 exchange with the bank's B2E servlet to get one aggregation
 * account's book balance and usable quota. pack borrows a login token from LoginAccessManager,
 * writes the account's bank code and number under the b2e0050 request element, and returns the XML
 * as a string in the request charset. parse turns the reply into BalanceInfo entries for the
 * requested account. match limits use to accounts that BankBusinessConfig lists as aggregation
 * accounts, and configFactory points the connection at the servlet path.
 */
package kd.ebg.aqap.banks.boc.net.service.balance;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boc.net.BankBusinessConfig;
import kd.ebg.aqap.banks.boc.net.service.Packer;
import kd.ebg.aqap.banks.boc.net.service.Parser;
import kd.ebg.aqap.banks.boc.net.service.login.LoginAccess;
import kd.ebg.aqap.banks.boc.net.service.login.LoginAccessManager;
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

/**
 * 中银归集专户当日可用余额查询
 */

public class AggregateBalanceImpl extends AbstractBalanceImpl implements ITodayBatchBalance {


    @Override
    public String pack(BankBalanceRequest request) {
        // The LoginAccess is held only while the message is built. The finally block releases it
        // whether packing succeeds or fails, and any error from the release is swallowed so it
        // cannot replace the packed string or the original exception.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            BankAcnt acnt = request.getAcnt();
            String token = la.getToken();
            // Packer.getHeader builds the root from the token and the transaction code. The
            // request then nests trans, trn-b2e0050-rq, b2e0050-rq and account beneath it.
            Element root = Packer.getHeader(token, "b2e0050");
            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0050-rq");
            Element rq = JDomUtils.addChild(trn, "b2e0050-rq");
            Element account = JDomUtils.addChild(rq, "account");
            // Only these two fields identify the account: ibknum carries its CNAPS bank code and
            // actacn its number.
            JDomUtils.addChild(account, "ibknum", acnt.getCnaps());
            JDomUtils.addChild(account, "actacn", acnt.getAccNo());
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            try {
                la.unavailableRelease();
            } catch (Exception e) {
            }
        }
    }


    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        List<BalanceInfo> balances = new ArrayList<BalanceInfo>(1);
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());

        Parser.parserB2eError(root);

        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0050-rs");
        //总状态
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        // The outer rspcod goes to checkTokenValid before the B001 test, so the login layer sees
        // the code even when the reply is a failure that is thrown just below.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);

        //业务状态
        if (!"B001".equalsIgnoreCase(rspcod)) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("查询历史余额失败:%s", "AggregateBalanceImpl_6", "ebg-aqap-banks-boc-net", new Object[0]),
                            rspcod + rspmsg)
            );
        }
        // Each b2e0050-rs block carries its own account and status. Blocks whose actacn differs
        // from the request's account number, ignoring case, are skipped, and an account element
        // without actacn makes the comparison throw.
        List<Element> list = trn.getChildren("b2e0050-rs");
        //多主体
        for (Element rs : list) {
            Element account = rs.getChild("account");
            String accno = account.getChildTextTrim("actacn");
            if (!accno.equalsIgnoreCase(request.getAcnt().getAccNo())) {
                continue;
            }
            BalanceInfo balanceInfo = new BalanceInfo();
            balanceInfo.setBankAcnt(request.getAcnt());
            Element another_status = rs.getChild("status");
            String another_rspcod = another_status.getChildTextTrim("rspcod");
            String another_rspmsg = another_status.getChildTextTrim("rspmsg");
            // An inner B001 takes the book balance from bokbal and the available balance from
            // useablequota, so "1000.00" and "800.00" become BigDecimals of scale 2. Any other
            // inner code keeps the entry but sets an error built from the inner code and message.
            // Both kinds are added, so one reply can yield several entries for the same account.
            if ("B001".equalsIgnoreCase(another_rspcod)) {
                Element balance = rs.getChild("balance");
                String bokbal = balance.getChildTextTrim("bokbal");
                //可用额度
                String useablequota = balance.getChildTextTrim("useablequota");
                balanceInfo.setCurrentBalance(new BigDecimal(bokbal));
                balanceInfo.setAvailableBalance(new BigDecimal(useablequota));
                balanceInfo.setBankCurrency(request.getBankCurrency());
            } else {
                balanceInfo.setError(
                        String.format(ResManager.loadKDString("查询定期户余额失败，内层响应码:%s", "FixedBalanceImpl_5",
                                "ebg-aqap-banks-boc-net", new Object[0]), another_rspcod + another_rspmsg)
                );
            }
            balances.add(balanceInfo);
        }

        return new EBBankBalanceResponse(balances);
    }

    @Override
    public String getDeveloper() {
        return "dev01";
    }

    @Override
    public String getBizCode() {
        return "b2e0050"; //业务代码
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("归集户当日可用余额查询", "AggregateBalanceImpl_5", "ebg-aqap-banks-boc-net", new Object[0]);
    }

    @Override
    public boolean match(BankBalanceRequest request) {
        return BankBusinessConfig.isAggregatorsAcnt(request.getAcnt().getAccNo());
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Only the URI is set here; other connection settings stay as the factory has them.
        factory.setUri("/B2EC/E2BServlet");
    }
}
