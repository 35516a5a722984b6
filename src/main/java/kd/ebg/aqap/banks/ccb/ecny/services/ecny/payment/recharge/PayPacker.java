/*
 * Builds the NWXM03 wallet top-up request XML for a single payment, using the same
 * header-plus-TX_INFO shape as the NWXM05 packer. Relative to NWXM05 the accounts swap roles:
 * Cst_AccNo takes the income account number and Wlt_ID takes the payer account number. Amount,
 * remark and a fixed summary code complete the body.
 */
package kd.ebg.aqap.banks.ccb.ecny.services.ecny.payment.recharge;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.ecny.services.CCB_DC_Packer;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PayPacker {

    public String packPay(PaymentInfo[] paymentInfos) throws EBServiceException {
        // More than one payment raises a service exception. Element 0 is then read, so exactly one
        // payment is expected.
        if (paymentInfos.length > 1) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("NWXM05业务不支持批量", "PayPacker_0", "ebg-aqap-banks-ccb-ecny", new Object[0]));
        }
        PaymentInfo info = paymentInfos[0];

        //组TRANSACTION_HEADER
        Element header = CCB_DC_Packer.createTransactionHeader("NWXM03", paymentInfos[0].getBankBatchSeqId());

        //组TX_INFO
        Element txInfo = new Element("TX_INFO");

        JDomUtils.addChild(txInfo, "Cst_AccNo", info.getIncomeAccNo());//银行网银存款账户
        JDomUtils.addChild(txInfo, "Wlt_ID", info.getAccNo());//钱包ID
        JDomUtils.addChild(txInfo, "TxnAmt", info.getAmount().toString());//合约金额（人民币元）
        JDomUtils.addChild(txInfo, "Txn_Rmrk", info.getExplanation());//交易备注
        // The summary code is fixed at "0065" for every top-up and is not taken from PaymentInfo.
        JDomUtils.addChild(txInfo, "Smy_Cd", "0065");//摘要码


        return CCB_DC_Packer.packAll2XML(header, txInfo);
    }

}
