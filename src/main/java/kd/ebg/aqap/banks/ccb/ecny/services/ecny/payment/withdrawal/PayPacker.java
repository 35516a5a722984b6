/*
 * Builds the request XML for a single wallet withdrawal under business code NWXM04. It takes the
 * one payment in the array, pairs a transaction header carrying that payment's bank batch sequence
 * id with a TX_INFO element holding accounts, amount and remark, and hands both to CCB_DC_Packer
 * for serialization.
 */
package kd.ebg.aqap.banks.ccb.ecny.services.ecny.payment.withdrawal;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.ecny.services.CCB_DC_Packer;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PayPacker {
    public String packPay(PaymentInfo[] paymentInfos) throws EBServiceException {
        // Only single payments are accepted, which matches the batch size of one in PaymentImpl;
        // an empty array passes this check but fails with an index error on the next line.
        if (paymentInfos.length > 1) {

            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("NWXM05业务不支持批量", "PayPacker_0", "ebg-aqap-banks-ccb-ecny", new Object[0]));
        }
        PaymentInfo info = paymentInfos[0];

        Element header = CCB_DC_Packer.createTransactionHeader("NWXM04", paymentInfos[0].getBankBatchSeqId());
        Element txInfo = new Element("TX_INFO");
        // The receiving account goes into Cst_AccNo and the payer account into Wlt_ID.
        JDomUtils.addChild(txInfo, "Cst_AccNo", info.getIncomeAccNo());
        JDomUtils.addChild(txInfo, "Wlt_ID", info.getAccNo());
        JDomUtils.addChild(txInfo, "TxnAmt", info.getAmount().toString());
        JDomUtils.addChild(txInfo, "Txn_Rmrk", info.getExplanation());
        JDomUtils.addChild(txInfo, "Smy_Cd", "0065");

        return CCB_DC_Packer.packAll2XML(header, txInfo);
    }
}
