/*
 * Builds the outgoing XML for each request. createTransactionHeader makes the TX root holding the
 * request serial number. It also adds the customer, operator and password values read from the
 * current request's bank parameters, the transaction code and LANGUAGE set to CN. packAll2XML then
 * appends the TX_INFO body to that root and serialises it in the context charset. Callers must
 * create the header first and then pass it together with its body.
 */
package kd.ebg.aqap.banks.ccb.ecny.services;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class CCB_DC_Packer {

    public static Element createTransactionHeader(String tx_code, String request_sn) throws EBServiceException {
        Element element = new Element(CCB_DC_Constants.TX);
        JDomUtils.addChild(element, CCB_DC_Constants.REQUEST_SN, request_sn);

        String custid = RequestContextUtils.getBankParameterValue(CCB_DC_Constants.CUST_ID);
        String userid = RequestContextUtils.getBankParameterValue(CCB_DC_Constants.USER_ID);
        String password = RequestContextUtils.getBankParameterValue(CCB_DC_Constants.CIPH);

        JDomUtils.addChild(element, CCB_DC_Constants.CUST_ID, custid);
        JDomUtils.addChild(element, CCB_DC_Constants.USER_ID, userid);
        JDomUtils.addChild(element, CCB_DC_Constants.CIPH, password);

        JDomUtils.addChild(element, CCB_DC_Constants.TX_CODE, tx_code);
        JDomUtils.addChild(element, CCB_DC_Constants.LANGUAGE, "CN");

        return element;
    }


    /**
     * 组装完整请求报文
     */
    public static String packAll2XML(Element header, Element txInfo) throws EBServiceException {
        // The body is added after TX_CODE and LANGUAGE, so TX_INFO ends up as the last child of
        // TX.
        JDomUtils.addChild(header, txInfo);
        String encoding = RequestContextUtils.getCharset();
        String xml = JDomUtils.root2String(header, encoding);
        return xml;
    }
}
