/*
 * Builds the current-balance request. The head carries a fresh sequence number and transaction
 * code 200108, and the body holds the account number and the bank currency. The XML is serialized
 * without a declaration in the request charset, then wrapped by TCommon into the message that is
 * sent.
 */
package kd.ebg.aqap.banks.jshb.dc.balance;

import kd.ebg.aqap.banks.jshb.dc.utils.Packer;
import kd.ebg.aqap.banks.jshb.dc.utils.TCommon;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class TodayBalancePacker {


    public String packTodayBalance(BankBalanceRequest rqst) {
        // Only the normal request form exists, so this method simply delegates to it.
        return packNormalTodayBalance(rqst);
    }

    public String packNormalTodayBalance(BankBalanceRequest rqst) {
        String nonce = Sequence.gen18Sequence();
        Element root = Packer.buildHead(nonce, "200108");
        Element body = JDomUtils.addChild(root, "body");
        JDomUtils.addChild(body, "acno", rqst.getAcnt().getAccNo());
        String cur_code = rqst.getBankCurrency();
        JDomUtils.addChild(body, "cur_code", cur_code);

        String encoding = RequestContextUtils.getCharset();
        String xmlStr = JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
        return TCommon.createCommonMsg(xmlStr);
    }


}
