/*
 * Builds the detail query XML for a submitted salary batch. It repeats the header fields used in
 * the submission, adds the JnlNo that PayParser stored on the payments, and asks for records
 * starting at 0 with a page size of 1000.
 */
package kd.ebg.aqap.banks.zrc.dc.services.payment.salary;

import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryPayPacker {

    public static String packQueryPay(PaymentInfo[] paymentInfos, String bizCode) {
        // 组XML
        Element root = new Element("ROOT");
        Element opReq = new Element("opReq");
        JDomUtils.addChild(root, opReq);
        JDomUtils.addChild(opReq, "opName", bizCode);
        Element reqParam = new Element("ReqParam");
        // Only the first payment is read; its package id and JnlNo identify the whole batch.
        PaymentInfo paymentInfo = paymentInfos[0];
        JDomUtils.addChild(reqParam, "userID", RequestContextUtils.getBankParameterValue("userid"));
        JDomUtils.addChild(reqParam, "PackageID", paymentInfo.getBankBatchSeqId());
        JDomUtils.addChild(reqParam, "ReqReserved1", "");
        JDomUtils.addChild(reqParam, "ReqReserved2", "");
        JDomUtils.addChild(reqParam, "Area_code", paymentInfo.getAreaCode());
        JDomUtils.addChild(reqParam, "ReqReserved3", "");
        JDomUtils.addChild(reqParam, "ReqReserved4", "");

        // This holds the value that PayParser.parsePay stored from the submission reply, so the
        // query can identify the batch only after that parse has run.
        String jnlNo = PaymentInfoSysFiled.get(paymentInfo, "JnlNo");
        JDomUtils.addChild(reqParam, "JnlNo", jnlNo);
        JDomUtils.addChild(reqParam, "startRecord", "0");
        // 1000 matches PaymentImpl's batch size, so a single page can cover every record of a full
        // submission.
        JDomUtils.addChild(reqParam, "pageNumber", "1000");
        JDomUtils.addChild(opReq, reqParam);
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2String(root, encoding);
    }

}
