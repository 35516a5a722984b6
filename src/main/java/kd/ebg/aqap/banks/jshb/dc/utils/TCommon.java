/*
 * Frames outgoing messages with a byte-length prefix and "00", and strips that frame from replies.
 * Both work in the request's charset.
 */
package kd.ebg.aqap.banks.jshb.dc.utils;

import java.io.UnsupportedEncodingException;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class TCommon {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(TCommon.class);

    /**
     * 生成加了报文头的报文：10位报文长度（"00"+报文体按银行字符集的字节数，左补0），其后为"00"+报文体
     */
    public static String createCommonMsg(String xml) {
        String msgBody = "00" + xml;
        try {
            // The length counts bytes of "00"+xml in the request charset, not characters. For an
            // XML of 100 bytes, the output is "0000000102" followed by "00" and the XML.
            int length = msgBody.getBytes(RequestContextUtils.getCharset()).length;
            return String.format("%010d", length) + msgBody;
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * 去掉10位长度和"00"，取出返回报文的xml
     */
    public static String parseRecvMsg(String msg) {
        logger.info("接收的返回报文数据：" + msg);
        // A null, empty or frame-only reply of 12 characters or fewer raises a service exception
        // instead of yielding an empty XML string.
        if (StringUtils.isEmpty(msg) || msg.length() <= 12) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("返回的响应报文为空", "TCommon_0", "ebg-aqap-banks-jshb-dc", new Object[0]));
        }
        // Cuts the first 12 characters, which are the 10-digit length plus "00". The prefix value
        // itself is not read.
        return msg.substring(12);
    }
}
