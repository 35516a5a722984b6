/*
 * Builds request payloads. packAllInOne wraps a parameter element in BOSEBankData/opReq together
 * with the serial number and the current local time. getCommonBizReqData joins the session id,
 * operation name and request data into a form-style string. addKd builds a reference text from the
 * detail sequence id and the explanation.
 */
package kd.ebg.aqap.banks.bosh.dc.utils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class Packer {
    private static final DateTimeFormatter dateTimePattern = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    public static final String KD = "@KD";

    /**
     * 打包基本格式
     *
     * @param serialNo
     * @param reqParam
     * @return
     */
    public static String packAllInOne(String serialNo, Element reqParam) {
        Element opReq = new Element("opReq");
        JDomUtils.addChild(opReq, "serialNo", serialNo);
        // Uses the server clock in yyyyMMddHHmmss form, always 14 digits.
        JDomUtils.addChild(opReq, "reqTime", LocalDateTime.now().format(dateTimePattern));
        JDomUtils.addChild(opReq, reqParam);
        Element root = new Element("BOSEBankData");
        JDomUtils.addChild(root, opReq);
        return JDomUtils.root2StringNoIndentLineNoSeparator(root, CommumicationHelper.getEncoding4Comm());
    }

    public static String getCommonBizReqData(String dse_sessionId, String opName, String reqData) {
        StringBuilder localStringBuilder = new StringBuilder();
        // Values are appended as given, without encoding. For example, ("S1", "op", "x") gives
        // dse_sessionId=S1&opName=op&reqData=x.
        localStringBuilder.append("dse_sessionId").append("=").append(dse_sessionId)
                .append("&").append("opName").append("=").append(opName).append("&")
                .append("reqData")
                .append("=").append(reqData);
        return localStringBuilder.toString();
    }

    /**
     * 流水号 + @KD + 摘要，长度不超过40
     *
     * @param paymentInfo
     * @return
     */
    public static String addKd(PaymentInfo paymentInfo) {
        String all = paymentInfo.getBankDetailSeqId() + KD + paymentInfo.getExplanation();
        // The cut counts characters, not bytes. A 10-character id plus "@KD" leaves 27 characters
        // for the explanation.
        if (all.length() > 40)
            all = all.substring(0, 40);
        return all;
    }
}
