/*
 * Packs the NWXM01 request. A new serial from Sequence.gen16Sequence goes into the header, and the
 * request's account number goes into TX_INFO.
 */
package kd.ebg.aqap.banks.ccb.ecny.services.ecny.balance;

import kd.ebg.aqap.banks.ccb.ecny.services.CCB_DC_Packer;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class TodayBalancePacker {
    public String packTodayBalance(BankBalanceRequest rqst) throws EBServiceException {
        BankAcnt acnt = rqst.getAcnt();

        String request_sn = Sequence.gen16Sequence();
        Element header = CCB_DC_Packer.createTransactionHeader("NWXM01", request_sn);
        Element txInfo = new Element("TX_INFO");
        // The account number is what the bank receives as Wlt_ID, so the account configured for
        // this version must hold the wallet ID.
        JDomUtils.addChild(txInfo, "Wlt_ID", acnt.getAccNo());
        return CCB_DC_Packer.packAll2XML(header, txInfo);
    }
}
