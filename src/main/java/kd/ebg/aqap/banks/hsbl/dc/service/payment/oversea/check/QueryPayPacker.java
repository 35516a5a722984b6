/*
 * Builds the QUERY_BATCH_PAY request that asks for the state of a batch: a count, the batch id and
 * one serialNo per payment.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.check;

import kd.ebg.aqap.banks.hsbl.dc.service.HSBL_DC_Packer;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryPayPacker {
    public String packQueryPay(PaymentInfo[] paymentInfos) throws EBServiceException {
        Element simulator = new Element("simulator");
        Element head = HSBL_DC_Packer.createHead("QUERY_BATCH_PAY");
        JDomUtils.addChild(simulator, head);

        Element body = JDomUtils.addChild(simulator, "body");
        Element reqPara = JDomUtils.addChild(body, "reqPara");
        // The count is the array length as text; for example, three payments give "3".
        JDomUtils.addChild(reqPara, "reqCount", "" + paymentInfos.length);
        // The batch id is taken from the first payment only, so all payments are expected to share
        // it; an empty array throws ArrayIndexOutOfBoundsException here.
        JDomUtils.addChild(reqPara, "batchSequence", paymentInfos[0].getBankBatchSeqId());
        for (int i = 0; i < paymentInfos.length; i++) {
            Element list = JDomUtils.addChild(reqPara, "list");
            // serialNo is the bank detail sequence id, the value PayPacker sends as InstrId and
            // EndToEndId.
            JDomUtils.addChild(list, "serialNo", paymentInfos[i].getBankDetailSeqId());
        }
        return JDomUtils.root2String(simulator, RequestContextUtils.getCharset());
    }
}
