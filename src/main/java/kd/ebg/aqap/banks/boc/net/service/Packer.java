/*
 * Builds the bocb2e root and its head for each B2E request of this version. The root comes from
 * BocNetUtils and the login values are read by key. Callers then add their own trans body.
 */
package kd.ebg.aqap.banks.boc.net.service;

import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 中行 B2E 报文组包：报文头与交易流水号
 */
public class Packer {

    /** 报文根节点及报文头（终端号、交易流水号、客户号、操作员、交易码、令牌） */
    public static Element getHeader(String token, String trncod) {
        Element root = BocNetUtils.createRoot();
        Element head = JDomUtils.addChild(root, "head");
        JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
        // getTrnid is called for each header, so each request carries its own transaction
        // sequence.
        JDomUtils.addChild(head, "trnid", getTrnid());
        JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
        JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
        JDomUtils.addChild(head, "trncod", trncod);
        // The token is written as passed; HisBalanceImpl, for example, takes it from
        // LoginAccess.getToken.
        JDomUtils.addChild(head, "token", token);
        return root;
    }

    /** 报文的交易流水号 */
    public static String getTrnid() {
        // Public, so other code can get a transaction number from the same Sequence.gen18Sequence
        // source.
        return Sequence.gen18Sequence();
    }
}
