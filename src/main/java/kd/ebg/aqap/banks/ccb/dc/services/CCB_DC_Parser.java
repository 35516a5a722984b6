/*
 * Turns a bank response string into a JDOM root using the context charset, then copies RETURN_CODE
 * and RETURN_MSG into a BankResponse. parseString2Root must run before parseResponse.
 */
package kd.ebg.aqap.banks.ccb.dc.services;

import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class CCB_DC_Parser {
    /**
     * 将返回报文转换为Root
     */
    public static Element parseString2Root(String rspStr) throws EBServiceException {
        String encoding = EBContext.getContext().getCharsetName();
        Element root = JDomUtils.string2Root(rspStr, encoding);
        return root;
    }

    /**
     * 初步解析返回报文
     *
     * @param root 建行返回的Root
     */
    public static BankResponse parseResponse(Element root) throws EBServiceException {

        BankResponse rsp = new BankResponse();

        // RETURN_CODE goes through ParserUtils.checkUnNullableElement. RETURN_MSG is read with
        // getChildTextTrim, which returns null when the element is absent, so a missing message
        // yields a null response message.
        String return_code = ParserUtils.checkUnNullableElement(root, "RETURN_CODE");
        String return_msg = root.getChildTextTrim("RETURN_MSG");

        rsp.setResponseCode(return_code);
        rsp.setResponseMessage(return_msg);
        return rsp;
    }


}
