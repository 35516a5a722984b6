/*
 * Reads the reply HEAD into a BankResponse, copying the trimmed RETN_CD and RETN_INFO texts as the
 * response code and message.
 */
package kd.ebg.aqap.banks.scnx.dc.services.utils;

import kd.ebg.egf.common.framework.bank.info.BankResponse;

import org.jdom2.Element;

public class CommonParser {
    public static BankResponse parserHead(Element root) {
        BankResponse response = new BankResponse();
        // With no HEAD child, getChild returns null and the next line throws NullPointerException.
        Element head = root.getChild("HEAD");
        String ret_code = head.getChildTextTrim("RETN_CD");//000000
        String ret_info = head.getChildTextTrim("RETN_INFO");
        response.setResponseCode(ret_code);//应答码
        response.setResponseMessage(ret_info);//应答信息
        return response;
    }
}
