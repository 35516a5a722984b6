/*
 * Reads results from this bank's responses: the common head's response code and message, and the
 * status fields of a payment status query.
 */
package kd.ebg.aqap.banks.gzrcb.dc.service.utils;

import java.util.HashMap;
import java.util.Map;

import kd.ebg.aqap.banks.gzrcb.dc.service.Constants;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.aqap.common.utils.BankResponseResult;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 广州农商银行报文解析：公共报文头的响应码、指令状态查询的结果
 */
public class ParserUtil {

    /** comm_head 中的 rsp_no / rsp_msg */
    public static BankResponseResult paserHeadResponse(Element commHead) throws EBServiceException {
        // rsp_no must be present. The result is classed by the shared success and failure code
        // lists, with rsp_msg as the bank message.
        String rspNo = ParserUtils.checkUnNullableElement(commHead, "rsp_no");
        BankResponseResult result = new BankResponseResult(rspNo, Constants.SUCCESS_CODES, Constants.FAILED_CODES);
        result.setBankMessage(JDomUtils.getChildTextTrim(commHead, "rsp_msg"));
        return result;
    }

    /** 指令状态查询结果，按原交易流水号(银行批次号)：JIOYZT 交易状态，CUOWXX 错误信息 */
    public static Map<String, BankResponseResult> getParsedResult(Element mainData) throws EBServiceException {
        // The map holds exactly one entry, keyed by the returned ZYWWTH sequence, with JIOYZT
        // classed by the query-specific code lists.
        Map<String, BankResponseResult> results = new HashMap<>(4);
        String seq = JDomUtils.getChildTextTrim(mainData, "ZYWWTH");
        BankResponseResult result = new BankResponseResult(JDomUtils.getChildTextTrim(mainData, "JIOYZT"),
                Constants.QUERYPAY_SUCCESS_CODES, Constants.QUERYPAY_FAILED_CODES);
        result.setBankMessage(JDomUtils.getChildTextTrim(mainData, "CUOWXX"));
        results.put(seq, result);
        return results;
    }
}
