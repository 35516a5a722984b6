/*
 * Builds an <ap> root with a <head> of request fields: transaction code, request number, the
 * current date as yyyyMMdd and time as HHmmss, channel "5", sign "0" and a file flag. The other
 * head fields are added without values.
 */
package kd.ebg.aqap.banks.dlb.dc.utils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class DLB_DC_Packer {

    public static Element builedHead(String tr_code, String req_no) {
        // Defaults the file flag to false, so file_flag is "0".
        return builedHead(tr_code, req_no, false);
    }

    public static Element builedHead(String tr_code, String req_no, boolean flag) {
        Element ap = JDomUtils.createRoot("ap");
        Element head = JDomUtils.addChild(ap, "head");
        JDomUtils.addChild(head, "tr_code", tr_code);
        //集团编号
        JDomUtils.addChild(head, "cms_corp_no");
        //柜员号
        JDomUtils.addChild(head, "user_no");
        //机构号
        JDomUtils.addChild(head, "org_code");
        //授权流水号
        JDomUtils.addChild(head, "serial_no");
        // One clock read feeds both tr_acdt and tr_time, so date and time cannot come from two
        // sides of midnight.
        LocalDateTime now = LocalDateTime.now();
        //请求流水号
        JDomUtils.addChild(head, "req_no", req_no);
        //请求日期与时间
        JDomUtils.addChild(head, "tr_acdt", now.format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(head, "tr_time", now.format(DateTimeFormatter.ofPattern("HHmmss")));
        //渠道标志
        JDomUtils.addChild(head, "channel", "5");
        //签名标志 0为不签名，1为签名
        JDomUtils.addChild(head, "sign", "0");
        //文件标志
        JDomUtils.addChild(head, "file_flag", flag ? "1" : "0");
        //保留域1
        JDomUtils.addChild(head, "Reserved1");
        //保留域
        JDomUtils.addChild(head, "Reserved");
        // Returns the ap root rather than the head element.
        return ap;
    }
}
