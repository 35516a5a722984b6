/*
 * Turns the head element of a bank reply into a BankResponse that holds only the response code and
 * the response message.
 */
package kd.ebg.aqap.banks.hsbl.dc.service;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class HSBL_DC_Parser {
    public HSBL_DC_Parser() {
    }

    public static BankResponse parseHeader(Element root) throws EBServiceException {
        Element Head = JDomUtils.getChildElementNotNull(root, "head");
        // A missing head or rspcode fails through the NotNull helpers, with the localized label
        // naming the response code field, while a missing rspMsg gives a blank message.
        String IBSReturnCode = JDomUtils.getChildTextNotNull(Head, "rspcode", ResManager.loadKDString("响应码", "HSBL_DC_Parser_0", "ebg-aqap-banks-hsbl-dc", new Object[0]));
        String IBSReturnMsg = JDomUtils.getChildTextNullAsBlank(Head, "rspMsg");
        BankResponse response = new BankResponse();
        response.setResponseCode(IBSReturnCode);
        response.setResponseMessage(IBSReturnMsg);
        return response;
    }
}
