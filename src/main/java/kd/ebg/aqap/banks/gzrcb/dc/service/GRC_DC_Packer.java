/*
 * Builds outgoing request messages. createCommHead starts an XML tree with a msg root and a
 * comm_head holding fixed fields, the current date and time, and the caller's sequence number.
 * Callers add their body to that tree, and covert2GRCXMLMessage then turns it into text in the
 * request charset and puts the fixed-length text header in front of it.
 */
package kd.ebg.aqap.banks.gzrcb.dc.service;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringFormater;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class GRC_DC_Packer {
    public static Element createCommHead(String reqSeqNo) {
        Element root = JDomUtils.createRoot("msg");
        Element commHead = JDomUtils.addChild(root, "comm_head");
        JDomUtils.addChild(commHead, "ver_no", "");
        JDomUtils.addChild(commHead, "bank_id", "");
        JDomUtils.addChild(commHead, "snd_chnl_no", "");
        JDomUtils.addChild(commHead, "rcv_chnl_no", "");
        JDomUtils.addChild(commHead, "ext_txn_no", "");
        // One Date instance feeds both chnl_dt and chnl_tm, so the date and time in the header
        // come from the same moment.
        Date date = new Date();
        JDomUtils.addChild(commHead, "chnl_dt", DateUtil.formatDate(date));
        JDomUtils.addChild(commHead, "chnl_tm", DateUtil.formatTime(date));
        JDomUtils.addChild(commHead, "chnl_seq", reqSeqNo);
        return root;
    }

    public static String covert2GRCXMLMessage(Element root, String transCode) throws EBServiceException {
        String encoding = RequestContextUtils.getCharset();
        // The header is computed from the XML text already encoded here, so its length field
        // matches the bytes that follow it.
        return appendGRCHead(transCode, JDomUtils.root2String(root, encoding));
    }

    private static String appendGRCHead(String transCode, String message) throws EBServiceException {
        String head = getGRCHead(transCode, message);
        return head + message;
    }

    //6电文头长度 8  TranCode    19 0  #

    public static String getGRCHead(String transCode, String message) throws EBServiceException {
        String charSetName = RequestContextUtils.getCharset();
        // The length is counted in encoded bytes, not characters, because a multi-byte charset
        // makes the two differ.
        int len = message.getBytes(java.nio.charset.Charset.forName(charSetName)).length;
        //XML部分的长度
        len += 31;
        String lenStr = String.valueOf(len);
        String zeroStr = "";
        try {
            //电文头中长度字段长度为6，不足左补0
            lenStr = StringFormater.formatLen(lenStr, 6, true, '0', charSetName);
            zeroStr = StringFormater.formatLen("", 19, true, '0', charSetName);
        } catch (UnsupportedEncodingException e) {
        }
        // For example, a 100-byte XML body gives 100 + 31 = 131, padded to "000131", followed by
        // transCode, nineteen '0' characters and '#'.
        String head = lenStr + transCode + zeroStr + "#";
        return head;
    }

}
