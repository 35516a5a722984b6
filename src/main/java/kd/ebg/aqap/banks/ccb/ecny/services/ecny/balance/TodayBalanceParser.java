/*
 * Reads the NWXM01 reply into a single BalanceInfo. The root is parsed and the return code is
 * checked against "000000". AcBa and Avl_Bal are then required from TX_INFO and become the current
 * and available balances. The account number and currency come from the request, not the reply,
 * and the balance time is the local clock at parse time.
 */
package kd.ebg.aqap.banks.ccb.ecny.services.ecny.balance;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.ecny.services.CCB_DC_Parser;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;

import org.jdom2.Element;

public class TodayBalanceParser {
    EBGLogger log = EBGLogger.getInstance().getLogger(TodayBalanceParser.class);

    public EBBankBalanceResponse parseTodayBalance(BankBalanceRequest rqst, String rspStr) throws EBServiceException {
        Element root = CCB_DC_Parser.parseString2Root(rspStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        ParserUtils.checkRspCode(response, "000000");
        Element txInfo = root.getChild("TX_INFO");

        String balanceStr = ParserUtils.checkUnNullableElement(txInfo, "AcBa");

        String aviBalanceStr = ParserUtils.checkUnNullableElement(txInfo, "Avl_Bal");

        BalanceInfo balance = new BalanceInfo();
        balance.setBalanceDateTime(LocalDateTime.now());

        // A new BankAcnt carrying only the account number is attached, instead of the request's
        // own account object.
        BankAcnt bankAcnt = new BankAcnt();
        bankAcnt.setAccNo(rqst.getAcnt().getAccNo());
        balance.setBankAcnt(bankAcnt);
        balance.setBankCurrency(rqst.getBankCurrency());
        log.info("余额信息:," + "余额:" + balanceStr + ",可用额度:" + aviBalanceStr);
        try {
            // new BigDecimal accepts text such as "1234.56" or "-5". Text such as "1,234.56" or an
            // empty string throws NumberFormatException, which the catch logs and rethrows as a
            // service exception.
            balance.setCurrentBalance(new BigDecimal(balanceStr));
            balance.setAvailableBalance(new BigDecimal(aviBalanceStr));
        } catch (Exception e) {
            EBServiceException ex = EBExceiptionUtil.serviceException(ResManager.loadKDString("设置账户余额出错", "TodayBalanceParser_0", "ebg-aqap-banks-ccb-ecny", new Object[0]), e);
            log.error(ex.getMessage());
            throw ex;
        }
        return new EBBankBalanceResponse(Lists.newArrayList(balance));
    }
}
