/*
 * Turns a bank reply into a JDOM root using the context charset. It then copies the common
 * RETURN_CODE and RETURN_MSG into a BankResponse. Callers compare the code themselves and read
 * TX_INFO from the same root.
 */
package kd.ebg.aqap.banks.ccb.ecny.services;

import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class CCB_DC_Parser {

    public static Element parseString2Root(String rspStr) throws EBServiceException {
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(rspStr, encoding);
        return root;
    }

    public static BankResponse parseResponse(Element root) throws EBServiceException {
        BankResponse rsp = new BankResponse();
        String return_code = ParserUtils.checkUnNullableElement(root, CCB_DC_Constants.RETURN_CODE);
        // RETURN_CODE goes through checkUnNullableElement, while RETURN_MSG is read directly.
        // JDOM's getChildTextTrim yields null when the element is absent, so the message may be
        // null.
        String return_msg = root.getChildTextTrim(CCB_DC_Constants.RETURN_MSG);
        rsp.setResponseCode(return_code);
        rsp.setResponseMessage(return_msg);
        return rsp;
    }

}
