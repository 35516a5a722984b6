/*
 * Builds outgoing request messages for the bank. createHead makes an ap root whose head carries
 * the transaction code, the request number, the current date and time, and fixed channel, sign and
 * file flags. buildCommonMsg prefixes the serialized XML with "00". formatLen and getLength work
 * in the bank charset taken from the request context. Both return a fallback value instead of
 * throwing when anything fails.
 */
package kd.ebg.aqap.banks.bod.cmp.service;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringFormater;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class Packer {

    /**
     * Logs failures in formatLen and getLength at info level.
     */
    private static final EBGLogger log = EBGLogger.getInstance().getLogger(Packer.class);
    /**
     * 根据交易码，请求参考号 创建公共ap报文头
     *
     * @param tr_code
     * @param req_no
     * @return
     */
    public static Element createHead(String tr_code, String req_no) {
        /**
         * <ap>
         *     <head>
         *         <tr_code>交易码</tr_code>
         *         <cms_corp_no></cms_corp_no>
         *         <user_no></user_no>
         *         <org_code></org_code>
         *         <serial_no></serial_no>
         *         <req_no>请求参考号</req_no>
         *         <tr_acdt>交易日期</tr_acdt>
         *         <tr_time>交易时间</tr_time>
         *         <channel>5</channel>
         *         <sign>0</sign>
         *         <file_flag>0</file_flag>
         *         <reserved></reserved>
         *     </head>
         */
        Element ap = JDomUtils.createRoot("ap");
        // The root ap element is returned, not head, so callers can add more elements beside the
        // head.
        Element head = JDomUtils.addChild(ap, "head");
        JDomUtils.addChild(head, "tr_code", tr_code);
        // Corp number, user number, org code and serial number are sent as empty elements.
        JDomUtils.addChild(head, "cms_corp_no", "");
        JDomUtils.addChild(head, "user_no", "");
        JDomUtils.addChild(head, "org_code", "");
        JDomUtils.addChild(head, "serial_no", "");
        JDomUtils.addChild(head, "req_no", req_no);
        // Date and time come from the JVM's default zone: eight digits yyyyMMdd and six digits
        // HHmmss on a 24-hour clock.
        JDomUtils.addChild(head, "tr_acdt", LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(head, "tr_time", LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmss")));
        // Fixed values: channel "5", sign "0".
        JDomUtils.addChild(head, "channel", "5");
        JDomUtils.addChild(head, "sign", "0");
        JDomUtils.addChild(head, "file_flag", "0");
        JDomUtils.addChild(head, "reserved", "");

        return ap;
    }

    /**
     * 根据交易码，请求参考号和文件标识 创建公共ap报文头
     *
     * @param tr_code
     * @param req_no
     * @param file 为true时file_flag为1，否则为0
     * @return
     */
    public static Element createHead(String tr_code, String req_no,boolean file) {
        /**
         * <ap>
         *     <head>
         *         <tr_code>交易码</tr_code>
         *         <cms_corp_no></cms_corp_no>
         *         <user_no></user_no>
         *         <org_code></org_code>
         *         <serial_no></serial_no>
         *         <req_no>请求参考号</req_no>
         *         <tr_acdt>交易日期</tr_acdt>
         *         <tr_time>交易时间</tr_time>
         *         <channel>5</channel>
         *         <sign>0</sign>
         *         <file_flag>1</file_flag>
         *         <reserved></reserved>
         *     </head>
         */
        Element ap = JDomUtils.createRoot("ap");
        // The head is built the same way as the two-argument version; only file_flag differs.
        Element head = JDomUtils.addChild(ap, "head");
        JDomUtils.addChild(head, "tr_code", tr_code);
        JDomUtils.addChild(head, "cms_corp_no", "");
        JDomUtils.addChild(head, "user_no", "");
        JDomUtils.addChild(head, "org_code", "");
        JDomUtils.addChild(head, "serial_no", "");
        JDomUtils.addChild(head, "req_no", req_no);
        JDomUtils.addChild(head, "tr_acdt", LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(head, "tr_time", LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmss")));
        JDomUtils.addChild(head, "channel", "5");
        JDomUtils.addChild(head, "sign", "0");
        // With file set to false, the head matches the two-argument createHead.
        if(file){
            JDomUtils.addChild(head, "file_flag", "1");
        }else{
            JDomUtils.addChild(head, "file_flag", "0");
        }
        JDomUtils.addChild(head, "reserved", "");

        return ap;
    }
    /**
     * 在报文前加上两位标识"00"
     * @param xmlStr
     * @return
     */
    public static String buildCommonMsg(String xmlStr) {
        StringBuilder buffer = new StringBuilder();
        // Parser.getResponseXml strips two leading characters from responses; here two are added
        // to requests. For example, "<ap>…</ap>" becomes "00<ap>…</ap>".
        buffer.append("00");
        buffer.append(xmlStr);
        return buffer.toString();
    }

    /**
     * 按银行字符集用'0'将字符串补足到指定长度，出错时返回空串
     * @param orgStr
     * @param exptecedLength
     * @return
     */
    public static String formatLen(String orgStr, int exptecedLength) {
        try {
            // The charset comes from the bank parameter "charSet" of the current request context.
            String charSetName = RequestContextUtils.getBankParameterValue("charSet");
            return StringFormater.formatLen(orgStr, exptecedLength, true, '0', charSetName);
        } catch (Exception e) {
            // Any failure, including an unknown charset, is logged at info level, so callers must
            // check for the empty result.
            log.info("格式化字符串出错，", e);
            return "";
        }
    }

    /**
     * 根据字符集获取字符串长度
     *
     * @param msg
     * @return
     */
    public static int getLength(String msg) {
        // Counts bytes, not characters: a Chinese character counts 3 in UTF-8 and 2 in GBK.
        String charsetName = RequestContextUtils.getBankParameterValue("charSet");
        try {
            // A null msg or null charset name throws inside the try, so it returns 0 like any
            // other failure.
            return msg.getBytes(charsetName).length;
        } catch (Exception e) {
            log.info("获取报文头+报文体长度是出错", e);
            return 0;
        }
    }
}
