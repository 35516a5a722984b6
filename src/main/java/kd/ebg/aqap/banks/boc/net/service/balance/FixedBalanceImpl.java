/*
 * Fetches a fixed-term account's balance through the b2e0130 transaction. pack borrows a login
 * token, builds a message holding an empty transtype and only the account number, and releases the
 * token before returning the XML string. parse checks the outer status, then looks for the first
 * b2e0130-rs record for the requested account. A B001 inner status yields a single BalanceInfo and
 * stops the loop, while any other inner status ends parsing with an exception. match leaves
 * selection to BankPropertyConfig's fixed-account check.
 */
package kd.ebg.aqap.banks.boc.net.service.balance;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boc.net.service.Packer;
import kd.ebg.aqap.banks.boc.net.service.login.LoginAccess;
import kd.ebg.aqap.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 定期户余额查询
 */

public class FixedBalanceImpl extends AbstractBalanceImpl implements IBalance {


    @Override
    public String pack(BankBalanceRequest request) {
        // The account number is read before the lock is taken, so a request without account data
        // fails without borrowing a LoginAccess.
        String accno = request.getAcnt().getAccNo();
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            String token = la.getToken();

            Element root = Packer.getHeader(token, "b2e0130");



            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0130-rq");
            // transtype is added as an empty-text element ahead of the b2e0130-rq block, directly
            // under trn-b2e0130-rq.
            JDomUtils.addChild(trn,"transtype","");
            Element rq = JDomUtils.addChild(trn, "b2e0130-rq");
            Element account = JDomUtils.addChild(rq, "account");
            // Only actacn identifies the account; no bank code is sent in this request.
            JDomUtils.addChild(account, "actacn", accno);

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
        // A reply missing trans, trn-b2e0130-rs or status throws NullPointerException in the lines
        // below. That happens outside the try block, so it is not wrapped as a parse error.
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());

        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0130-rs");
        //外层报文状态
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        // The outer code reaches checkTokenValid before the success test, whatever its value.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);

        //业务状态
        if (!"B001".equalsIgnoreCase(rspcod)) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("查询定期户余额失败，外层响应码:%s", "FixedBalanceImpl_4", "ebg-aqap-banks-boc-net", new Object[0]),
                            rspcod + rspmsg)
            );
        }

        List<Element> list = trn.getChildren("b2e0130-rs");
        int size = list.size();

        List<BalanceInfo> balances = new ArrayList<>(1);
        // Every exception inside this block is rewrapped as a generic parse error with the
        // original as its cause. That includes the inner-code serviceException thrown below and
        // any NumberFormatException from the amounts, so callers see the generic message rather
        // than the inner code text.
        try {
            // The label lets the break leave the loop at the first successful record; later
            // records, even for the same account, are not read.
            rs_loop:
            for (int i = 0; i < size; i++) {
                Element rs = list.get(i);
                //多主体
                String accno = rs.getChildTextTrim("actacn");
                if (!accno.equalsIgnoreCase(request.getAcnt().getAccNo())) {
                    continue;
                }
                Element another_status = rs.getChild("status");
                String another_rspcod = another_status.getChildTextTrim("rspcod");
                String another_rspmsg = another_status.getChildTextTrim("rspmsg");
                if ("B001".equalsIgnoreCase(another_rspcod)) {
                    // txnamt becomes the current balance and useablequota the available balance.
                    // The entry joins the list before its amounts are set, but a failed BigDecimal
                    // conversion still ends parse with an exception, so no partial response is
                    // returned.
                    String txnamt = rs.getChildTextTrim("txnamt");
                    String useablequota = rs.getChildTextTrim("useablequota");
                    //取到正常响应后，直接返回
                    BalanceInfo balanceInfo = new BalanceInfo();
                    balanceInfo.setBankAcnt(request.getAcnt());
                    balanceInfo.setBankCurrency(request.getBankCurrency());
                    balances.add(balanceInfo);
                    balanceInfo.setCurrentBalance(new BigDecimal(txnamt));
                    balanceInfo.setAvailableBalance(new BigDecimal(useablequota));
                    break rs_loop;
                }
                // This is reached only when the first matching record's inner code is not B001.
                // The throw ends the loop, so a later successful record for the same account is
                // never examined.
                throw EBExceiptionUtil.serviceException(
                        String.format(ResManager.loadKDString("查询定期户余额失败，内层响应码:%s", "FixedBalanceImpl_5", "ebg-aqap-banks-boc-net", new Object[0]),
                                another_rspcod + another_rspmsg)
                );
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("定期户余额解析异常", "FixedBalanceImpl_2", "ebg-aqap-banks-boc-net", new Object[0]),
                    e
            );
        }


        // If no record matches the account, the list is empty and the response carries no
        // BalanceInfo.
        return new EBBankBalanceResponse(balances);
    }


    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public boolean match(BankBalanceRequest request) {
        return BankPropertyConfig.isFixedAcnt(request.getAcnt().getAccNo());
    }

    @Override
    public String getDeveloper() {
        return "dev02";
    }

    @Override
    public String getBizCode() {
        return "b2e0130";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("定期户余额", "FixedBalanceImpl_3", "ebg-aqap-banks-boc-net", new Object[0]);
    }
}
