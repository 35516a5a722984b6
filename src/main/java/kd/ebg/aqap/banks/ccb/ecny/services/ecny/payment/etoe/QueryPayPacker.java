/*
 * Builds the NWXM06 status-query XML for one payment. The header uses a freshly generated sequence
 * as its request id. TX_INFO carries the payment's bank batch seq id as Bsn_Jrnl_No, which is the
 * id the NWXM05 or NWXM03 request was sent under.
 */
package kd.ebg.aqap.banks.ccb.ecny.services.ecny.payment.etoe;

import kd.ebg.aqap.banks.ccb.ecny.services.CCB_DC_Packer;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryPayPacker {

    public String packQueryPay(PaymentInfo[] paymentInfos) throws EBServiceException {
        String request_sn = Sequence.gen16Sequence();

        //组TRANSACTION_HEADER
        Element header = CCB_DC_Packer.createTransactionHeader("NWXM06", request_sn);

        //组TX_INFO
        Element txInfo = new Element("TX_INFO");

        // Only the first payment is queried, and any further elements are ignored.
        JDomUtils.addChild(txInfo, "Bsn_Jrnl_No", paymentInfos[0].getBankBatchSeqId());

        return CCB_DC_Packer.packAll2XML(header, txInfo);
    }

}
