/*
 * Builds the status query for a submitted payment. It uses the same ROOT/opReq/ReqParam layout as
 * the pay request but sends only the user id and the batch sequence id of the first payment.
 */
package kd.ebg.aqap.banks.zrc.dc.services.payment.pay;

import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryPayPacker {

    public String packQueryPay(PaymentInfo[] paymentInfos, String bizCode) {
        String RspMsg;
        Element rootElement = new Element("ROOT");
        Element opReq = new Element("opReq");
        JDomUtils.addChild(rootElement, opReq);
        JDomUtils.addChild(opReq, "opName", bizCode);
        Element body = new Element("ReqParam");
        PaymentInfo paymentInfo = paymentInfos[0];
        JDomUtils.addChild(body, "userID", RequestContextUtils.getBankParameterValue("userid"));
        // The lookup key is the PackageID sent with the original payment, so the query targets
        // that transfer. ReqReserved1 is sent empty here.
        JDomUtils.addChild(body, "PackageID", paymentInfo.getBankBatchSeqId());
        JDomUtils.addChild(body, "ReqReserved1", "");
        JDomUtils.addChild(opReq, body);
        String charset = RequestContextUtils.getCharset();
        RspMsg = JDomUtils.root2String(rootElement, charset);
        return RspMsg;
    }
}
