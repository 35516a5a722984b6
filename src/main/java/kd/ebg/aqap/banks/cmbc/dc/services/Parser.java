/*
 * Reads the outcome of a CMBC reply into a BankResponse by copying code and message from
 * responseHeader/status. If either element is missing, it throws a service exception instead of
 * returning a half-filled response.
 */
package kd.ebg.aqap.banks.cmbc.dc.services;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 民生银行响应头解析：responseHeader/status 的 code（"0" 为成功）与 message
 */
public class Parser {

    /**
     * Only copies the status. Deciding success from the code is left to the caller.
     */
    public static BankResponse parseResponse(Element root) {
        Element header = root.getChild("responseHeader");
        if (header == null || header.getChild("status") == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("民生银行返回报文缺少响应头状态", "Parser_0", "ebg-aqap-banks-cmbc-dc", new Object[0]));
        }
        Element status = header.getChild("status");
        BankResponse response = new BankResponse();
        response.setResponseCode(JDomUtils.getChildTextTrim(status, "code"));
        response.setResponseMessage(JDomUtils.getChildTextTrim(status, "message"));
        return response;
    }
}
