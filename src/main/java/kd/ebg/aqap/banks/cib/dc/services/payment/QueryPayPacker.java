/*
 * Builds the XML request that asks the bank for the status of one payment, keyed by the payment's
 * bank detail sequence id.
 */
package kd.ebg.aqap.banks.cib.dc.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cib.dc.services.CIB_DC_Packer;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 查询单笔付款状态
 */

public class QueryPayPacker {

    /**
     * More than one payment throws. An empty array passes the check and then fails at
     * paymentInfos[0] with an index error.
     */
    public String packQueryPay(PaymentInfo[] paymentInfos) throws EBServiceException {
        if (paymentInfos.length > 1) {
            throw EBExceiptionUtil
                    .serviceException(ResManager.loadKDString("兴业银行不支持批量查询付款状态",
                            "QueryPayPacker_0", "ebg-aqap-banks-cib-dc", new Object[0]));
        }

        Element cms = CIB_DC_Packer.buildHeadMessage();

        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element stmt = JDomUtils.addChild(msgsv, "XFERINQTRNRQ");
        // TRNUID gets a newly generated sequence value for each request. CLIENTREF carries the
        // detail sequence id the bank uses to find the payment.
        JDomUtils.addChild(stmt, "TRNUID", Sequence.gen18Sequence());

        Element xfer = JDomUtils.addChild(stmt, "XFERINQRQ");
        JDomUtils.addChild(xfer, "CLIENTREF", paymentInfos[0].getBankDetailSeqId());

        // The XML is serialised with the charset of the current request context.
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2String(cms, encoding);
    }

}
