/*
 * Queries an aggregation account's historical balances over a date range through the b2e0051
 * transaction and returns one BalanceInfo per dated record. pack checks that both dates are set,
 * borrows a login token, and writes the account number, bank code, currency, an empty curflag and
 * a from/to date scope before returning the XML string. parse logs the raw reply and checks the
 * outer status. It then keeps only records for the requested account that carry a book end
 * balance, a usable balance and a date, and stamps each with midnight of that date.
 */
package kd.ebg.aqap.banks.boc.net.service.balance;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boc.net.BankBusinessConfig;
import kd.ebg.aqap.banks.boc.net.service.Packer;
import kd.ebg.aqap.banks.boc.net.service.Parser;
import kd.ebg.aqap.banks.boc.net.service.login.LoginAccess;
import kd.ebg.aqap.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class AggregateHisBalanceImpl extends AbstractBalanceImpl implements IHisBalance {

    /**
     * Instance logger, used only by parse to trace the raw reply and each record's fields.
     */
    EBGLogger log = EBGLogger.getInstance().getLogger(AggregateHisBalanceImpl.class);

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public String pack(BankBalanceRequest request) {

        // Both dates are checked before a token is taken. A missing date therefore throws
        // NullPointerException with the localized message, and no LoginAccess is borrowed or
        // released.
        Objects.requireNonNull(request.getStartDate(), ResManager.loadKDString("开始日期不能为空","AggregateHisBalanceImpl_0","ebg-aqap-banks-boc-net", new Object[0]));
        Objects.requireNonNull(request.getEndDate(), ResManager.loadKDString("截止日期不能为空","AggregateHisBalanceImpl_1","ebg-aqap-banks-boc-net", new Object[0]));

        LoginAccess la = LoginAccessManager.searchLock();
        try {
            BankAcnt acnt = request.getAcnt();
            String token = la.getToken();
            Element root = Packer.getHeader(token, "b2e0051");
            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0051-rq");
            Element rq = JDomUtils.addChild(trn, "b2e0051-rq");
            Element account = JDomUtils.addChild(rq, "account");
            JDomUtils.addChild(account, "ibknum", acnt.getCnaps());
            JDomUtils.addChild(account, "actacn", acnt.getAccNo());
            JDomUtils.addChild(account, "actcur", acnt.getCurrency());
            // curflag is sent as an element with no value.
            JDomUtils.addChild(account, "curflag");
            Element datescope = JDomUtils.addChild(rq, "datescope");
            // BASIC_ISO_DATE writes each LocalDate as yyyyMMdd with no separators. The dates are
            // sent as given, with no check that the start is not after the end.
            JDomUtils.addChild(datescope, "from", request.getStartDate().format(DateTimeFormatter.BASIC_ISO_DATE));
            JDomUtils.addChild(datescope, "to", request.getEndDate().format(DateTimeFormatter.BASIC_ISO_DATE));
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            try {
                // Release failures are swallowed so that the caller gets the packed message or the
                // original exception from the try block.
                la.unavailableRelease();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        // The whole reply is logged at info level before any error check, so failed replies are
        // logged too.
        log.info("历史可用余额查询返回报文{}", responseStr);
        Parser.parserB2eError(root);

        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0051-rs");
        //总状态
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        // The outer code is passed to checkTokenValid before the B001 test, so the login layer
        // sees it whether or not the reply succeeded.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        //业务状态
        if (!"B001".equalsIgnoreCase(rspcod)) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("查询历史余额失败:%s", "AggregateHisBalanceImpl_5", "ebg-aqap-banks-boc-net", new Object[0]),
                            rspcod + rspmsg)
            );
        }

        List<BalanceInfo> hisBalanceList = new ArrayList<>(16);
        // Each b2e0051-rs block is matched on the text of its account element itself. Blocks for
        // other accounts are skipped, and a block without account text makes equalsIgnoreCase
        // throw.
        List<Element> childen = trn.getChildren("b2e0051-rs");
        for (Element child : childen) {
            String account = child.getChildTextTrim("account");
            if (!account.equalsIgnoreCase(request.getAcnt().getAccNo())) {
                continue;
            }
            Element balance = child.getChild("balance");
            String bokendbal = balance.getChildTextTrim("bokendbal");
            String tdybal = balance.getChildTextTrim("tdybal");
            String baldat = balance.getChildTextTrim("baldat");
            log.info("取到的可用余额为{}", tdybal);
            log.info("取到的当天余额为{}", bokendbal);
            log.info("日期为{}", baldat);

            BalanceInfo info = new BalanceInfo();
            info.setBankAcnt(request.getAcnt());

            //余额或日期为空时不计入结果
            if (StringUtils.isEmpty(bokendbal) || StringUtils.isEmpty(tdybal) || StringUtils.isEmpty(baldat)) {
                info.setError(ResManager.loadKDString("返回的历史可用余额字段为空，查询失败","AggregateHisBalanceImpl_3","ebg-aqap-banks-boc-net", new Object[0]));
                continue;
            }


            // tdybal becomes the available balance and bokendbal the current balance. A
            // non-numeric value makes the BigDecimal constructor throw NumberFormatException,
            // which parse does not catch.
            info.setAvailableBalance(new BigDecimal(tdybal));
            info.setCurrentBalance(new BigDecimal(bokendbal));
            info.setBankCurrency(request.getBankCurrency());
            // Six zeros are appended so that the date-only baldat fits the yyyyMMddHHmmss pattern,
            // giving midnight of that day. A baldat not in yyyyMMdd form makes the parse throw
            // DateTimeParseException.
            info.setBalanceDateTime(LocalDateTime.parse(baldat + "000000", DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
            hisBalanceList.add(info);
        }

        return new EBBankBalanceResponse(hisBalanceList);
    }

    @Override
    public LocalDate limitDate() {
        // Returns null, so this service supplies no limiting date.
        return null;
    }

    @Override
    public String getDeveloper() {
        return "dev01";
    }

    @Override
    public String getBizCode() {
        return "b2e0051";
    }

    @Override
    public boolean match(BankBalanceRequest request) {
        return BankBusinessConfig.isAggregatorsAcnt(request.getAcnt().getAccNo());
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("归集户历史可用余额查询", "AggregateHisBalanceImpl_4", "ebg-aqap-banks-boc-net", new Object[0]);
    }
}
