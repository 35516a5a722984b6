/*
 * Builds the common "ap" XML root with a filled head element for this bank's requests. Callers
 * such as QueryPayImpl add the body afterwards.
 */
package kd.ebg.aqap.banks.jshb.dc.utils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.aqap.banks.jshb.dc.JshbDcMetaDataImpl;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class Packer {

    /**
     * 创建公共ap报文头，调用方再加body
     *
     * @param nonce  请求流水号
     * @param trCode 交易码
     */
    public static Element buildHead(String nonce, String trCode) {
        // One LocalDateTime is read once, so tr_acdt and tr_time come from the same instant.
        LocalDateTime now = LocalDateTime.now();
        Element ap = JDomUtils.createRoot("ap");
        Element head = JDomUtils.addChild(ap, "head");
        JDomUtils.addChild(head, "tr_code", trCode);
        //客户号
        JDomUtils.addChild(head, "cms_corp_no", RequestContextUtils.getBankParameterValue(JshbDcMetaDataImpl.CORP_NO));
        // user_no, org_code, serial_no and reserved are still emitted as empty elements, so the
        // head keeps its full set of tags.
        JDomUtils.addChild(head, "user_no", "");
        JDomUtils.addChild(head, "org_code", "");
        JDomUtils.addChild(head, "serial_no", "");
        JDomUtils.addChild(head, "req_no", nonce);
        JDomUtils.addChild(head, "tr_acdt", now.format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(head, "tr_time", now.format(DateTimeFormatter.ofPattern("HHmmss")));
        JDomUtils.addChild(head, "channel", "5");
        //签名标志 0为不签名
        JDomUtils.addChild(head, "sign", "0");
        // Requests always declare file_flag 0. Only responses are read for a file flag.
        JDomUtils.addChild(head, "file_flag", "0");
        JDomUtils.addChild(head, "reserved", "");
        return ap;
    }
}
