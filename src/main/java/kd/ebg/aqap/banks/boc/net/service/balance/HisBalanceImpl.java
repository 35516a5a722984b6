/*
 * Queries end-of-day historical balances for ordinary accounts through the B2E servlet. match
 * keeps accounts that are not cashpool, fixed or aggregation accounts. pack takes a LoginAccess
 * for its token, builds one b2e0036-rq per account with the same date range, and calls
 * unavailableRelease in a finally block. parse checks message-level and transaction-level errors,
 * then maps each per-account result back to a requested account. A non-B001 code for the whole
 * transaction throws, while a non-B001 code for one account only sets that account's error.
 */
package kd.ebg.aqap.banks.boc.net.service.balance;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boc.net.BankBusinessConfig;
import kd.ebg.aqap.banks.boc.net.service.CashPoolHelper;
import kd.ebg.aqap.banks.boc.net.service.Packer;
import kd.ebg.aqap.banks.boc.net.service.Parser;
import kd.ebg.aqap.banks.boc.net.service.login.LoginAccess;
import kd.ebg.aqap.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 中行网银历史余额查询（b2e0036）：请求中每个账户一个 b2e0036-rq，应答每个账户每天一条日终余额
 */
public class HisBalanceImpl extends AbstractBalanceImpl implements IHisBalance {

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Every request of this service is sent to this servlet path.
        factory.setUri("/B2EC/E2BServlet");
    }

    /** 普通账户：非现金池、非定期、非归集户 */
    @Override
    public boolean match(BankBalanceRequest request) {
        String accNo = request.getAcnt().getAccNo();
        // An account of any excluded kind is left to other services; the order of the three checks
        // does not change the result.
        return !CashPoolHelper.isCashPoolAcnt(accNo) && !BankPropertyConfig.isFixedAcnt(accNo) && !BankBusinessConfig.isAggregatorsAcnt(accNo);
    }

    @Override
    public String pack(BankBalanceRequest request) {
        // LoginAccess is taken first so its token can go into the header, and the finally block
        // releases it even if packing throws.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            Element root = Packer.getHeader(la.getToken(), getBizCode());
            Element trn = JDomUtils.addChild(JDomUtils.addChild(root, "trans"), "trn-b2e0036-rq");
            // Each account gets its own request element, and all carry the request's start and end
            // dates in yyyyMMdd form.
            for (BankAcnt acnt : request.getBankAcntList()) {
                Element rq = JDomUtils.addChild(trn, "b2e0036-rq");
                Element account = JDomUtils.addChild(rq, "account");
                JDomUtils.addChild(account, "ibknum", acnt.getCnaps());
                JDomUtils.addChild(account, "actacn", acnt.getAccNo());
                Element datescope = JDomUtils.addChild(rq, "datescope");
                JDomUtils.addChild(datescope, "from", request.getStartDate().format(DateTimeFormatter.BASIC_ISO_DATE));
                JDomUtils.addChild(datescope, "to", request.getEndDate().format(DateTimeFormatter.BASIC_ISO_DATE));
            }
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        // Message-level errors, including a missing trans, throw here before any field is read.
        Parser.parserB2eError(root);
        Element trn = root.getChild("trans").getChild("trn-b2e0036-rs");
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        // checkTokenValid sees the code before the success test, so it also runs on failing
        // responses.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        // B001, compared ignoring case, is the only code treated as success for the whole
        // transaction.
        if (!"B001".equalsIgnoreCase(rspcod)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询历史余额失败:%s", "HisBalanceImpl_0", "ebg-aqap-banks-boc-net", new Object[0]),
                    rspcod + status.getChildTextTrim("rspmsg")));
        }
        List<BalanceInfo> balances = new ArrayList<>(16);
        for (Element rs : trn.getChildren("b2e0036-rs")) {
            String actacn = rs.getChild("account").getChildTextTrim("actacn");
            // A result is matched to a requested account by exact account number, and results for
            // accounts not in the request are skipped.
            BankAcnt acnt = request.getBankAcntList().stream().filter(a -> a.getAccNo().equals(actacn)).findFirst().orElse(null);
            if (acnt == null) {
                continue;
            }
            BalanceInfo info = new BalanceInfo();
            info.setBankAcnt(acnt);
            info.setBankCurrency(request.getBankCurrency());
            Element rsStatus = rs.getChild("status");
            // A failed account still gets an entry carrying its error, so one bad account does not
            // fail the others.
            if (!"B001".equalsIgnoreCase(rsStatus.getChildTextTrim("rspcod"))) {
                info.setError(String.format(ResManager.loadKDString("查询历史余额失败:%s", "HisBalanceImpl_0", "ebg-aqap-banks-boc-net", new Object[0]),
                        rsStatus.getChildTextTrim("rspcod") + rsStatus.getChildTextTrim("rspmsg")));
            } else {
                Element balance = rs.getChild("balance");
                // bokbal fills the current balance and avabal the available balance. A missing or
                // non-numeric value makes BigDecimal throw, which fails the whole parse.
                info.setCurrentBalance(new BigDecimal(balance.getChildTextTrim("bokbal")));
                info.setAvailableBalance(new BigDecimal(balance.getChildTextTrim("avabal")));
                // baldat in yyyyMMdd form becomes midnight of that day.
                info.setBalanceDateTime(LocalDate.parse(rs.getChildTextTrim("baldat"), DateTimeFormatter.BASIC_ISO_DATE).atStartOfDay());
            }
            balances.add(info);
        }
        return new EBBankBalanceResponse(balances);
    }

    @Override
    public LocalDate limitDate() {
        return null;
    }

    @Override
    public String getDeveloper() {
        return "boc_dev";
    }

    @Override
    public String getBizCode() {
        return "b2e0036";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("历史余额", "HisBalanceImpl_1", "ebg-aqap-banks-boc-net", new Object[0]);
    }
}
