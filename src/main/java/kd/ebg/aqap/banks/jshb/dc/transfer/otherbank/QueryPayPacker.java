/*
 * Builds the status query for one earlier transfer. A new sequence number identifies the query
 * itself. The body carries the serial number and batch id that PayPacker sent, plus the
 * transaction date. The serialized XML is then wrapped by TCommon.createCommonMsg.
 */
package kd.ebg.aqap.banks.jshb.dc.transfer.otherbank;

import static kd.ebg.egf.common.utils.LocalDateUtil.formatDate;
import static kd.ebg.egf.common.utils.xml.JDomUtils.addChild;
import static kd.ebg.egf.common.utils.xml.JDomUtils.root2StringWithoutXMLDeclaration;

import kd.ebg.aqap.banks.jshb.dc.utils.Packer;
import kd.ebg.aqap.banks.jshb.dc.utils.TCommon;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

public class QueryPayPacker {

    public String packQueryPay(PaymentInfo[] paymentInfos) {
        Element root = Packer.buildHead(Sequence.gen18Sequence(), "200205");
        Element body = addChild(root, "body");
        addChild(body, "cms_corp_no", "");
        addChild(body, "cert_no", paymentInfos[0].getBankSerialNo());
        // This batch id was the header id of the original transfer request.
        addChild(body, "req_no", paymentInfos[0].getBankBatchSeqId());
        String testDate = RequestContextUtils.getParameter().getBankParameter("testEnvTime");
        // A non-empty testEnvTime bank parameter replaces the date. Otherwise the submit-success
        // time must be set, because its date part is formatted as yyyyMMdd.
        addChild(body, "tr_acdt", StringUtils.isNotEmpty(testDate)? testDate : formatDate(paymentInfos[0].getSubmitSuccessTime().toLocalDate(), "yyyyMMdd"));
        String encoding = RequestContextUtils.getCharset();
        String requestMessage = root2StringWithoutXMLDeclaration(root, encoding);
        return TCommon.createCommonMsg(requestMessage);
    }
}
