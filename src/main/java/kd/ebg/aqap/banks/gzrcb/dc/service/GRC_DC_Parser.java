/*
 * Parses GZRCB response text in the request charset into an XML tree, then reads the return code
 * and message from the tree's comm_head into a BankResponse. The other fields of the BankResponse
 * are not set here.
 */
package kd.ebg.aqap.banks.gzrcb.dc.service;

import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class GRC_DC_Parser {
    public static Element parseString2Root(String rspStr) throws EBServiceException {
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(rspStr, encoding);
        return root;
    }

    public static BankResponse parseResponse(Element root) throws EBServiceException {
        BankResponse rsp = new BankResponse();
        Element comm_head = root.getChild("comm_head");
        // rsp_no is read through checkUnNullableElement, which treats it as required, while
        // rsp_msg is read as plain trimmed text.
        String return_code = ParserUtils.checkUnNullableElement(comm_head, "rsp_no");
        String return_msg = comm_head.getChildTextTrim("rsp_msg");
        rsp.setResponseCode(return_code);
        rsp.setResponseMessage(return_msg);
        return rsp;
    }
}
