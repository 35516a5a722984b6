/*
 * Requests the end-of-day balances for one account over a date range and returns one balance
 * record for each day in the reply. pack checks the currency and builds a header with this class's
 * code and a new 16-digit sequence. It then sends the account number and the start and end dates.
 * parse rejects any return code other than the success code. It then turns each DETAILINFO under
 * TX_INFO/DETAILLIST into a BalanceInfo for the requested account and currency.
 */
package kd.ebg.aqap.banks.ccb.dc.services.balance;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.dc.services.CCB_DC_Constants;
import kd.ebg.aqap.banks.ccb.dc.services.CCB_DC_Packer;
import kd.ebg.aqap.banks.ccb.dc.services.CCB_DC_Parser;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 历史余额查询(6W0200)：起止日期内每日的日终余额
 */
public class HisBalanceImpl extends AbstractBalanceImpl implements IHisBalance {

    @Override
    public String pack(BankBalanceRequest request) {
        CCB_DC_Packer.checkCurrency(request.getBankCurrency());
        Element header = CCB_DC_Packer.createTransactionHeader(getBizCode(), Sequence.gen16Sequence());
        Element txInfo = new Element(CCB_DC_Constants.TX_INFO);
        JDomUtils.addChild(txInfo, "ACC_NO", request.getAcnt().getAccNo());
        // BASIC_ISO_DATE writes dates as yyyyMMdd with no separators, the same form parse expects
        // in DATE.
        JDomUtils.addChild(txInfo, "START_DATE", request.getStartDate().format(DateTimeFormatter.BASIC_ISO_DATE));
        JDomUtils.addChild(txInfo, "END_DATE", request.getEndDate().format(DateTimeFormatter.BASIC_ISO_DATE));
        return CCB_DC_Packer.packAll2XML(header, txInfo);
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        Element root = CCB_DC_Parser.parseString2Root(responseStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        ParserUtils.checkRspCode(response, CCB_DC_Constants.SUCCESS_CODE);
        // An empty DETAILLIST produces no DETAILINFO children, so the response carries an empty
        // list.
        Element list = ParserUtils.getUnNullChildElement(ParserUtils.getUnNullChildElement(root, CCB_DC_Constants.TX_INFO), "DETAILLIST");
        List<BalanceInfo> balances = new ArrayList<>(16);
        for (Element detail : list.getChildren("DETAILINFO")) {
            BalanceInfo info = new BalanceInfo();
            BankAcnt acnt = new BankAcnt();
            acnt.setAccNo(request.getAcnt().getAccNo());
            info.setBankAcnt(acnt);
            info.setBankCurrency(request.getBankCurrency());
            // DATE is read as yyyyMMdd and set to midnight of that day, because the reply gives
            // only a date.
            info.setBalanceDateTime(LocalDate.parse(ParserUtils.checkUnNullableElement(detail, "DATE"), DateTimeFormatter.BASIC_ISO_DATE).atStartOfDay());
            BigDecimal balance = new BigDecimal(ParserUtils.checkUnNullableElement(detail, "BALANCE"));
            info.setCurrentBalance(balance);
            // Each entry carries one balance figure, so current and available balances are both
            // set to it.
            info.setAvailableBalance(balance);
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
        return "ccb_dev";
    }

    @Override
    public String getBizCode() {
        return "6W0200";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("历史余额查询", "HisBalanceImpl_0", "ebg-aqap-banks-ccb-dc", new Object[0]);
    }
}
