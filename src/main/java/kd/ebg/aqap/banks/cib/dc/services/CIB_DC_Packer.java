/*
 * Builds the common OFX request root and its sign-on block, which request messages start from.
 * Callers append their own transaction nodes to the root that is returned.
 */
package kd.ebg.aqap.banks.cib.dc.services;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.aqap.banks.cib.dc.CibDcMetaDataImpl;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 兴业银行报文头：根节点及签到信息(客户号、用户名、密码)
 */
public class CIB_DC_Packer {

    public static Element buildHeadMessage() {
        Element root = JDomUtils.createRoot("OFX");
        Element sonrq = JDomUtils.addChild(JDomUtils.addChild(root, "SIGNONMSGSRQV1"), "SONRQ");
        // The client time is the current local time in yyyy-MM-dd HH:mm:ss format, taken on each
        // call.
        JDomUtils.addChild(sonrq, "DTCLIENT", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        // The credentials come from the bank parameters of the current request, read under the
        // keys defined in CibDcMetaDataImpl.
        JDomUtils.addChild(sonrq, "CID", RequestContextUtils.getBankParameterValue(CibDcMetaDataImpl.CID));
        JDomUtils.addChild(sonrq, "USERID", RequestContextUtils.getBankParameterValue(CibDcMetaDataImpl.USERID));
        JDomUtils.addChild(sonrq, "USERPASS", RequestContextUtils.getBankParameterValue(CibDcMetaDataImpl.USERPASS));
        return root;
    }
}
