/*
 * Builds the NWXM05 wallet-to-wallet transfer request XML for a single payment. It joins a
 * transaction header, keyed by the payment's bank batch seq id, with a TX_INFO element that
 * carries the payer wallet, payee wallet and name, amount, remark and mobile numbers.
 * CCB_DC_Packer.packAll2XML combines the two into the request string.
 */
package kd.ebg.aqap.banks.ccb.ecny.services.ecny.payment.etoe;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.ecny.services.CCB_DC_Packer;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PayPacker {

    public String packPay(PaymentInfo[] paymentInfos) throws EBServiceException {
        // More than one payment raises a service exception before anything is built. Element 0 is
        // then read, so the caller must pass exactly one payment.
        if (paymentInfos.length > 1) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("NWXM05业务不支持批量", "PayPacker_0", "ebg-aqap-banks-ccb-ecny", new Object[0]));
        }
        PaymentInfo info = paymentInfos[0];

        //组TRANSACTION_HEADER
        Element header = CCB_DC_Packer.createTransactionHeader("NWXM05", paymentInfos[0].getBankBatchSeqId());

        //组TX_INFO
        Element txInfo = new Element("TX_INFO");

        JDomUtils.addChild(txInfo, "Wlt_ID", info.getAccNo());
        JDomUtils.addChild(txInfo, "In_Wlt_ID", info.getIncomeAccNo());
        JDomUtils.addChild(txInfo, "In_Cst_AccNo_Nm", info.getIncomeAccName());
        JDomUtils.addChild(txInfo, "TxnAmt", info.getAmount().toString());
        JDomUtils.addChild(txInfo, "Rmrk", info.getExplanation());
        JDomUtils.addChild(txInfo, "MblPh_No", info.getMobiles());


        return CCB_DC_Packer.packAll2XML(header, txInfo);
    }

}
