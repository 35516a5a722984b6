/*
 * Two static helpers for bank messages: one measures a string's byte length under the charSet bank
 * parameter, and the other cuts a received message down to the part starting at the first "<ap>"
 * tag.
 */
package kd.ebg.aqap.banks.bod.cmp.utils;

import java.io.UnsupportedEncodingException;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class BOD_CMPUtils {

    /**
     * 获取字符串按银行参数字符集编码后的字节长度<br>
     */
    public static int getStringAbusolteLength(String str) {
        int length = 0;
        try {
            String encode = RequestContextUtils.getBankParameterValue("charSet");
            length = str.getBytes(encode).length;
            return length;
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name is rethrown as a service exception instead of returning a
            // length.
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * 取出过渡报文中的核心内容<br>
     *
     * @param msg 银企直联接收到的响应报文
     */
    public static String parseRecvMsg(String msg) {
        int startIndex = msg.indexOf("<ap>");
        return msg.substring(startIndex);
    }

}
