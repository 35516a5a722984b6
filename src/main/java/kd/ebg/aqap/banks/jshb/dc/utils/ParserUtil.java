/*
 * Helpers for reading this bank's responses. One turns the XML head into a BankResponse code and
 * message; the other fetches a records file through FileDownLoadUtil.
 */
package kd.ebg.aqap.banks.jshb.dc.utils;

import kd.ebg.aqap.banks.jshb.dc.proxy.FileDownLoadUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class ParserUtil {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ParserUtil.class);

    /**
     * 解析报文头的响应：响应码为 succ_flag + "_" + ret_code，"0_0000"为成功
     */
    public static BankResponse parseResponeCode(Element root) {
        // Uses the not-null lookup for head. A reply without head fails there, before any field is
        // read.
        Element head = JDomUtils.getChildElementNotNull(root, "head");
        String succFlag = head.getChildTextTrim("succ_flag");
        String retCode = head.getChildTextTrim("ret_code");
        String retInfo = head.getChildTextTrim("ret_info");
        String extInfo = head.getChildTextTrim("ext_info");
        String responseMessage = retInfo;
        // When ext_info has text, it is joined to ret_info with "_", for example "ret_ext".
        // Otherwise the message is ret_info alone.
        if (!StringUtils.isEmpty(extInfo)) {
            responseMessage += "_" + extInfo;
        }
        BankResponse response = new BankResponse();
        // With succ_flag "0" and ret_code "0000", the code becomes "0_0000", which callers compare
        // against for success.
        response.setResponseCode(succFlag + "_" + retCode);
        response.setResponseMessage(responseMessage);
        return response;
    }

    /**
     * 通过前置代理取银行返回的记录文件，内容为以"|"分隔的记录
     */
    public static String getDetailRspRecords(String fileName) {
        logger.info("通过前置代理获取文件：" + fileName);
        // Returns whatever FileDownLoadUtil.doBiz yields for the name, with no checks here.
        return new FileDownLoadUtil().doBiz(fileName);
    }
}
