/*
 * Builds the XML request that asks the bank for the status of an earlier salary batch, using the
 * common header and an RPAYOFFINQTRNRQ block.
 */
package kd.ebg.aqap.banks.cib.dc.services.payment.salary;

import kd.ebg.aqap.banks.cib.dc.services.CIB_DC_Packer;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryPayPacker {
    public String packQueryPay(PaymentInfo[] paymentInfos) throws EBServiceException {
        // 组装头报文
        Element cms = CIB_DC_Packer.buildHeadMessage();

        Element msgsv =  JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element rpayoffQtr = JDomUtils.addChild(msgsv, "RPAYOFFINQTRNRQ");
        // Each query gets a freshly generated TRNUID that differs from the batch id, which is why
        // QueryPayParser does not compare it.
        JDomUtils.addChild(rpayoffQtr, "TRNUID", Sequence.gen18Sequence());

        Element xferInQrq = JDomUtils.addChild(rpayoffQtr, "XFERINQRQ");
        // CLIENTREF identifies the batch; it carries the same batch sequence id that PayPacker
        // sent as TRNUID.
        JDomUtils.addChild(xferInQrq, "CLIENTREF", paymentInfos[0].getBankBatchSeqId());
        return JDomUtils.root2String(cms, RequestContextUtils.getCharset());
    }
}
