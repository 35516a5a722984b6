/*
 * Turns an ABC response string into an XML root and reads its common result header into a
 * BankResponse. parseString2Root drops everything before the first '<', which removes the prefix
 * ahead of the XML. Callers then pass the returned root to parseHeader; neither method checks
 * whether the code means success.
 */
package kd.ebg.aqap.banks.abc.ecny.service;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 农行数字人民币响应解析：去掉 7 位报文头（加密标志 + 长度）后解析 XML，公共头的 RespCode（0000 为成功）与 RespInfo
 */
public class ABC_DC_Parser {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ABC_DC_Parser.class);

    public static Element parseString2Root(String rspStr) {
        if (StringUtils.isEmpty(rspStr)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("农行返回报文为空", "ABC_DC_Parser_0", "ebg-aqap-banks-abc-ecny", new Object[0]));
        }
        // The text before the first '<' is discarded without checking its width, so the
        // flag-and-length prefix is skipped whatever its size.
        int start = rspStr.indexOf('<');
        if (start < 0) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("农行返回报文格式错误：%s", "ABC_DC_Parser_1", "ebg-aqap-banks-abc-ecny", new Object[0]), rspStr));
        }
        return JDomUtils.string2Root(rspStr.substring(start), "GBK");
    }

    public static BankResponse parseHeader(Element root) {
        BankResponse response = new BankResponse();
        response.setResponseCode(root.getChildTextTrim("RespCode"));
        String respInfo = root.getChildTextTrim("RespInfo");
        String rxtInfo = root.getChildTextTrim("RxtInfo");
        // RxtInfo, when present, is appended after a space, so info A and extra B give 'A B';
        // otherwise only RespInfo is kept.
        response.setResponseMessage(StringUtils.isEmpty(rxtInfo) ? respInfo : respInfo + " " + rxtInfo);
        logger.info("农行返回响应码：" + response.getResponseCode() + "，响应信息：" + response.getResponseMessage());
        return response;
    }
}
