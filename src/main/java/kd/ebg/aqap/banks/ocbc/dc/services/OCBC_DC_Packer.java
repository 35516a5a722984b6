/*
 * Builds the common XML envelope and the outgoing message body for this bank's requests.
 * createRoot produces OCBCEBankData/opReq with a sequence number, a request timestamp, a fixed
 * channel flag and the login parameters; each service packer then adds its own fields under
 * ReqParam and serializes the tree. createMessageWithHead wraps that serialized XML as the
 * msgContent form field.
 */
package kd.ebg.aqap.banks.ocbc.dc.services;

import java.util.Date;

import kd.ebg.aqap.banks.ocbc.dc.OcbcDcMetaDataImpl;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class OCBC_DC_Packer {
    public static Element createRoot() throws EBServiceException {
        return createRoot(null);
    }

    /**
     * When seqId is null the sequence number falls back to the bank request sequence of the
     * current request context, so the no-argument overload always uses that value.
     */
    public static Element createRoot(String seqId) throws EBServiceException {
        Element root = JDomUtils.createRoot("OCBCEBankData");
        Element opReq = JDomUtils.addChild(root, "opReq");
        String rqstReq = RequestContextUtils.getRequestContext().getBankRequestSeq();
        JDomUtils.addChild(opReq, "JYXH", seqId == null ? rqstReq : seqId);
        // Request time comes from the local clock as fourteen digits, year through second.
        JDomUtils.addChild(opReq,"QQSJ", DateTimeUtils.format(new Date(), "yyyyMMddHHmmss"));
        JDomUtils.addChild(opReq,"QDBS","D");
        JDomUtils.addChild(opReq,"YHIDKHID",RequestContextUtils.getBankParameterValue(OcbcDcMetaDataImpl.YHIDKHID));
        Element reqParam = JDomUtils.addChild(opReq,"ReqParam");
        JDomUtils.addChild(reqParam,"KHBH",RequestContextUtils.getBankParameterValue(OcbcDcMetaDataImpl.KHBH));
        JDomUtils.addChild(reqParam,"YHID",RequestContextUtils.getBankParameterValue(OcbcDcMetaDataImpl.YHID));

        return root;
    }

    public static String createMessageWithHead(String xmlcontent) throws EBServiceException {
        StringBuilder sb = new StringBuilder();
        // Produces msgContent=<xml>&signData=&certString=, with the signature and certificate
        // fields left empty and the XML appended exactly as given.
        sb.append("msgContent=").append(xmlcontent).append("&").append("signData=").append("&").append("certString=");
        return sb.toString();
    }


}
