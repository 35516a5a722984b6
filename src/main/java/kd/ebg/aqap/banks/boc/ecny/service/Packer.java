/*
 * Builds the bocb2e root and its head element for each BOC B2E request. Callers pass the sign-in
 * token and the transaction code, then add their own trans body.
 */
package kd.ebg.aqap.banks.boc.ecny.service;

import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 中行 B2E 报文组包：根节点 bocb2e 与报文头
 */
public class Packer {

    /** 报文根节点及报文头（终端号、交易流水号、客户号、操作员、交易码、令牌） */
    public static Element getHeader(String token, String trncod) {
        // The three root attributes are the same fixed values on every request.
        Element root = new Element("bocb2e");
        root.setAttribute("version", "100");
        root.setAttribute("security", "true");
        root.setAttribute("locale", "zh_CN");
        Element head = JDomUtils.addChild(root, "head");
        // termid, custid and cusopr come from the login parameters declared in BocEcnyMetaDataImpl
        // under the same keys.
        JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
        // Each header gets a fresh value from Sequence.gen18Sequence as its trnid.
        JDomUtils.addChild(head, "trnid", Sequence.gen18Sequence());
        JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
        JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
        JDomUtils.addChild(head, "trncod", trncod);
        JDomUtils.addChild(head, "token", token);
        return root;
    }
}
