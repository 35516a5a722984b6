/*
 * Queries the current balance of one account and returns a single balance record stamped with the
 * local time of parsing. pack sends only the account number under TX_INFO, after a currency check.
 * parse requires the success return code and a BALANCE element, reads the optional USABLE_BALANCE,
 * and logs both. FixedBalanceImpl extends this class and keeps pack and parse, changing only
 * match, the code and the description.
 */
package kd.ebg.aqap.banks.ccb.dc.services.balance;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.dc.services.CCB_DC_Constants;
import kd.ebg.aqap.banks.ccb.dc.services.CCB_DC_Packer;
import kd.ebg.aqap.banks.ccb.dc.services.CCB_DC_Parser;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.properties.BankAcntPropertyConfig;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 活期账户当日余额查询(6W0100)
 */
public class TodayBalanceImpl extends AbstractBalanceImpl implements IBalance {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(TodayBalanceImpl.class);

    @Override
    public String pack(BankBalanceRequest request) {
        CCB_DC_Packer.checkCurrency(request.getBankCurrency());
        // getBizCode is overridable, so FixedBalanceImpl's header carries 6W0600 while this class
        // sends 6W0100.
        Element header = CCB_DC_Packer.createTransactionHeader(getBizCode(), Sequence.gen16Sequence());
        Element txInfo = new Element(CCB_DC_Constants.TX_INFO);
        JDomUtils.addChild(txInfo, "ACC_NO", request.getAcnt().getAccNo());
        return CCB_DC_Packer.packAll2XML(header, txInfo);
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        Element root = CCB_DC_Parser.parseString2Root(responseStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        ParserUtils.checkRspCode(response, CCB_DC_Constants.SUCCESS_CODE);
        Element txInfo = ParserUtils.getUnNullChildElement(root, CCB_DC_Constants.TX_INFO);
        String balance = ParserUtils.checkUnNullableElement(txInfo, "BALANCE");
        // USABLE_BALANCE is optional, so it is read without the non-null check used for BALANCE.
        String usable = txInfo.getChildTextTrim("USABLE_BALANCE");
        logger.info("账号" + request.getAcnt().getAccNo() + "余额:" + balance + ",可用余额:" + usable);

        BalanceInfo info = new BalanceInfo();
        BankAcnt acnt = new BankAcnt();
        acnt.setAccNo(request.getAcnt().getAccNo());
        info.setBankAcnt(acnt);
        info.setBankCurrency(request.getBankCurrency());
        // The reply carries no balance time, so the moment of parsing is used.
        info.setBalanceDateTime(LocalDateTime.now());
        info.setCurrentBalance(new BigDecimal(balance));
        // When USABLE_BALANCE is missing or empty, the available balance falls back to BALANCE;
        // for example, BALANCE 1200.50 with no USABLE_BALANCE gives 1200.50 for both.
        info.setAvailableBalance(new BigDecimal(usable == null || usable.isEmpty() ? balance : usable));
        return new EBBankBalanceResponse(Lists.newArrayList(info));
    }

    /**
     * 定期户的余额由定期余额查询提供
     */
    @Override
    public boolean match(BankBalanceRequest request) {
        // Any account type other than "fixed" comes here; this includes no configured type, since
        // equalsIgnoreCase(null) returns false.
        return !"fixed".equalsIgnoreCase(BankAcntPropertyConfig.getAccType(request.getAcnt().getAccNo()));
    }

    @Override
    public String getDeveloper() {
        return "ccb_dev";
    }

    @Override
    public String getBizCode() {
        return "6W0100";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("活期账户余额查询", "TodayBalanceImpl_0", "ebg-aqap-banks-ccb-dc", new Object[0]);
    }
}
