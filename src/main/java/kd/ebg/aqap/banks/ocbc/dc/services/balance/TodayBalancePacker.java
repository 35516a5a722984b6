/*
 * Builds the current-day balance request: it takes the shared envelope from OCBC_DC_Packer, adds
 * the account number, the bank currency, account type D and three empty YLZD fields under
 * ReqParam, serializes with the context charset and wraps the result as the msgContent body.
 */
package kd.ebg.aqap.banks.ocbc.dc.services.balance;

import kd.ebg.aqap.banks.ocbc.dc.services.OCBC_DC_Packer;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class TodayBalancePacker {

    public static String packTodayBalance(BankBalanceRequest rqst) throws EBServiceException {
        // The no-argument root takes its JYXH from the request context's bank request sequence.
        Element root = OCBC_DC_Packer.createRoot();
        Element opReq = root.getChild("opReq");
        Element reqParam = opReq.getChild("ReqParam");
        JDomUtils.addChild(reqParam,"ZHHA",rqst.getAcnt().getAccNo());
        JDomUtils.addChild(reqParam,"BIZH",rqst.getBankCurrency());
        JDomUtils.addChild(reqParam,"ZHLX","D");
        JDomUtils.addChild(reqParam,"YLZD1","");
        JDomUtils.addChild(reqParam,"YLZD2","");
        JDomUtils.addChild(reqParam,"YLZD3","");
        String encoding = RequestContextUtils.getCharset();
        String requestMessage = JDomUtils.root2String(root, encoding);


        return   OCBC_DC_Packer.createMessageWithHead(requestMessage);
    }
}
