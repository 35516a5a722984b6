/*
 * Creates the bocb2e root used by the B2E requests of this version. It also maps payments to and
 * from the insid that serves as the bank-side instruction ID.
 */
package kd.ebg.aqap.banks.boc.net.service;

import kd.ebg.aqap.common.model.PaymentInfo;

import org.jdom2.Element;

/**
 * 中行 B2E 报文工具：根节点，指令标识 insid 与银行明细流水号的对应
 */
public class BocNetUtils {

    public static Element createRoot() {
        Element root = new Element("bocb2e");
        root.setAttribute("version", "100");
        root.setAttribute("security", "true");
        root.setAttribute("locale", "zh_CN");
        return root;
    }

    /** 指令在银行的标识：付款的银行明细流水号 */
    public static String getInsid(PaymentInfo info) {
        // The insid sent is the payment's bank detail sequence ID, unchanged.
        return info.getBankDetailSeqID();
    }

    /** 银行返回的指令标识对应的银行明细流水号 */
    public static String getSeqIdFromInsid(String insid) {
        // Null becomes an empty string and surrounding blanks are trimmed, so the result can be
        // compared with getInsid's value.
        return insid == null ? "" : insid.trim();
    }
}
