/*
 * Reads bank replies: getResponseElement strips the fixed framing prefix, rejects an empty body
 * and parses the rest as XML in the request charset. resSuccessCheck takes the root that
 * getResponseElement returns and reads its head. There, parseBankResponse joins succ_flag and
 * ret_code into one code, and ret_info and ext_info into one message. resSuccessCheck throws
 * unless that code equals Constants.BANK_RES_SUCCESS.
 */
package kd.ebg.aqap.banks.cdcb.cms.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class Parser {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(Parser.class);
    public static Element getResponseElement(String response) {
        // A null or empty reply, or one of exactly 12 characters, leaves an empty body and
        // triggers the exception below.
        String resData = parseRecvMsg(response);
        //校验报文正文是否为空
        if (StringUtils.isEmpty(resData)) {
            logger.error("=======返回的响应报文为空=======");
            throw new EBServiceException(ResManager.loadKDString("返回的响应报文为空", "Parser_0", "ebg-aqap-banks-cdcb-cms", new Object[0]));
        }
        String encoding = RequestContextUtils.getCharset();
        Element element = JDomUtils.string2Root(resData, encoding);

        return element;
    }
    public static String parseRecvMsg(String input) {
        logger.info("接收的返回报文数据：" + input);
        // Drops the first 12 characters, the span of the 10-character length field plus the
        // two-character prefix that Packer.createCommonMsg puts before the XML; the full reply is
        // logged first.
        return !StringUtils.isEmpty(input) ? input.substring(12) : "";
    }
    public static BankResponse parseBankResponse(Element head) {
        BankResponse response = new BankResponse();
        String succFlag = head.getChildTextTrim("succ_flag");
        String retCode = head.getChildTextTrim("ret_code");
        String retInfo = head.getChildTextTrim("ret_info");
        String extInfo = head.getChildTextTrim("ext_info");
        String responseMessage = retInfo;
        if (!StringUtils.isEmpty(extInfo)) {
            // ext_info is appended only when present, e.g. "ok" and "done" give "ok_done", while
            // an empty ext_info leaves "ok".
            responseMessage += "_" + extInfo;
        }
        // The code joins both fields, so success needs both to match, e.g. "0" and "0000" give
        // "0_0000".
        response.setResponseCode(succFlag + "_" + retCode);
        response.setResponseMessage(responseMessage);
        return response;
    }
    //接口请求结果检查
    public static void resSuccessCheck(Element element) {
        // Only the head is checked; body content is not inspected here.
        Element head = element.getChild("head");
        BankResponse bankResponse = parseBankResponse(head);
        if (!Constants.BANK_RES_SUCCESS.equals(bankResponse.getResponseCode())) {
            logger.error("响应失败" + "====" + "retCode：" + bankResponse.getResponseCode() + "===" + "异常信息:"
                + bankResponse.getResponseMessage());
            // The exception carries only the message; the combined code appears only in the log
            // line above.
            throw EBExceiptionUtil.serviceException(
                String.format(ResManager.loadKDString("接口响应失败%1$s", "Parser_1", "ebg-aqap-banks-cdcb-cms", new Object[0]), bankResponse.getResponseMessage()));
        } else {
            logger.info("响应成功" + "====" + "retCode：" + bankResponse.getResponseCode() + "===" + "返回信息:"
                + bankResponse.getResponseMessage());
        }
    }


}
