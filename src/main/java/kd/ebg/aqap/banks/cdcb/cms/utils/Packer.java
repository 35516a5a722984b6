/*
 * Builds outgoing bank requests: creatHead makes an XML root "ap" with a filled head, and
 * createCommonMsg frames the serialized XML with a fixed-width length prefix. Lengths are counted
 * in bytes of the request context's charset, so the prefix depends on that charset for the current
 * request.
 */
package kd.ebg.aqap.banks.cdcb.cms.utils;

import java.time.LocalDate;
import java.time.LocalTime;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringFormater;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class Packer {
    /**
     * Returns the root, not the head, so callers can add body elements beside head; tr_acdt and
     * tr_time come from the local clock at call time, and the empty fields are left for later
     * filling.
     */
    public static Element creatHead(String trCode, String reqNo) {
        Element ap = JDomUtils.createRoot("ap");
        Element head = JDomUtils.addChild(ap, "head");
        JDomUtils.addChild(head, "tr_code", trCode);
        JDomUtils.addChild(head, "org_code");
        JDomUtils.addChild(head, "cms_corp_no");
        JDomUtils.addChild(head, "user_no");
        JDomUtils.addChild(head, "user_id");
        JDomUtils.addChild(head, "serial_no");
        JDomUtils.addChild(head, "req_no", reqNo);
        JDomUtils.addChild(head, "tr_acdt", LocalDateUtil.formatDate(LocalDate.now()));
        JDomUtils.addChild(head, "tr_time", LocalDateUtil.formatLocalTime(LocalTime.now()));
        JDomUtils.addChild(head, "channel", "18");
        JDomUtils.addChild(head, "sign");
        JDomUtils.addChild(head, "file_flag", "0");
        JDomUtils.addChild(head, "reserved");

        return ap;
    }
    // 生成加了报文头长度的报文
    public static String createCommonMsg(String xml) throws EBServiceException {
        int digital = 10;

        // The two-character prefix counts toward the length, e.g. 98 bytes of XML give a 100-byte
        // body and a length field built from "100" filled with '0' to 10 characters.
        String msgBody = "00" + xml;                                             //报文体
        int msgBodyLen = getLength(msgBody);
        String msgHead = formatLen(String.valueOf(msgBodyLen), digital);         //报文头

        return msgHead + msgBody;
    }
    public static int getLength(String str) throws EBServiceException {
        String encoding = RequestContextUtils.getCharset();
        try {
            int length = str.getBytes(encoding).length;
            return length;
        } catch (Exception e) {
            // An unsupported charset yields 0 rather than an error, which puts a zero length in
            // the head.
            return 0;
        }
    }
    public static String formatLen(String msgLen, int len) {
        try {
            return StringFormater.formatLen(msgLen, len, true, '0', RequestContextUtils.getCharset());
        } catch (Exception e) {
            // On failure the head is empty, so the frame goes out without its length field.
            return "";
        }
    }
}
