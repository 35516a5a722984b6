/*
 * Input checks for this package that throw EBPreCheckException with localized messages on bad
 * input. checkBigDecimal trims an amount string, demands a decimal point with two to six digits
 * after it, and returns it cut down to two decimals. checkNumber accepts word characters joined by
 * single hyphens, after removing zero-width spaces, and accepts anything when the testMode system
 * property is "true".
 */
package kd.ebg.aqap.business.currentandfixed.util;

import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBPreCheckException;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Description: 参数验证工具
 *
 */
public class CheckUtil {
    private static final BigDecimal ZERO = new BigDecimal("0.00");

    private static final String ILLEAGE_WORD_REGEXT = "[.~!@#$%\\^\\+\\*&\\\\\\/\\?\\|:\\.{}()';=\"～！＠＃＄％＾＆＊（）＿－＋＝，．？／]";

    private static final String ALIPAY_ILLEAGE_WORD_REGEXT = "^[-\\+]?[\\d]*$|^[a-zA-Z0-9_.-]+@[a-zA-Z0-9_-]+\\.[a-zA-Z0-9_-]+$";

    private static final String ILLEAGE_WORD_REG = "[.~!@#$%\\^\\+\\*&\\\\\\/\\?\\|:\\.{}';=\"～！＠＃＄％＾＆＊＿－＋＝，．？／]";

    private static final String NUMBER_REG = "^\\w(\\w*-\\w+)*\\w*$";

    private static final String NUMBER_WORD = "^\\w+$";


    /**
     * 金额特殊判断
     */
    public static BigDecimal checkBigDecimal(String str, String name) {
        // Null or empty input is rejected before parsing; otherwise the value is trimmed, so digit
        // counts below ignore surrounding spaces.
        str = CheckUtil.checkStringNotNull(str, name);
        int index = str.indexOf(".");
        if (-1 != index) {
            // Counts characters after the first '.'; example "1.1234567" has 7 and is rejected as
            // too precise.
            if (str.length() - 1 - index > 6) {
                throw new EBPreCheckException(String.format(ResManager.loadKDString("非法输入:%1$s;%2$s",
                        "CheckUtil_16", "ebg-aqap-business", new Object[0]), str, name)
                        + String.format(ResManager.loadKDString("的值为%s,过于精确，而银企中间件只支持精确到小数点后六位的金额", "CheckUtil_17", "ebg-aqap-business", new Object[0]), str));
            }
            // Example "12.5" has one digit after the point and is rejected; "12." has none and is
            // rejected too.
            if (str.length() - 1 - index < 2) {
                throw new EBPreCheckException(String.format(ResManager.loadKDString("非法输入:%1$s;%2$s",
                        "CheckUtil_16", "ebg-aqap-business", new Object[0]), str, name)
                        + String.format(ResManager.loadKDString("的值为%s,精确度不够，银企中间件要求金额数据精确到小数点后两位",
                        "CheckUtil_18", "ebg-aqap-business", new Object[0]), str));
            }
            BigDecimal amount = null;
            try {
                // ROUND_DOWN truncates rather than rounds: "12.349" becomes 12.34, and "-1.239"
                // becomes -1.23 since it moves toward zero; a non-numeric string such as "1.ab" is
                // rethrown as a precheck error keeping the cause.
                amount = new BigDecimal(str).setScale(2, BigDecimal.ROUND_DOWN);
            } catch (Throwable t) {
                throw new EBPreCheckException(String.format(ResManager.loadKDString("非法输入:%1$s;%2$s:的值不是数字",
                        "CheckUtil_19", "ebg-aqap-business", new Object[0]), str, name), t);
            }

            return amount;
        } else {
            // An amount with no decimal point, such as "100", is rejected; callers must send
            // "100.00".
            throw new EBPreCheckException(String.format(ResManager.loadKDString("非法输入:%1$s;%2$s",
                    "CheckUtil_16", "ebg-aqap-business", new Object[0]), str, name)
                    + String.format(ResManager.loadKDString("的值为%s,精确度不够，银企中间件要求金额数据精确到小数点后两位",
                    "CheckUtil_18", "ebg-aqap-business", new Object[0]), str));
        }

    }


    private static String checkStringNotNull(String str, String name) {
        // The error message formats the raw value and the field name; both null and "" reach this
        // branch.
        if (StringUtils.isEmpty(str)) {
            throw new EBPreCheckException(String.format(ResManager.loadKDString("非法输入:'%1$s' ;  %2$s的值为空",
                    "CheckUtil_20", "ebg-aqap-business", new Object[0]), str, name));
        } else return str.trim();
    }


    public static boolean checkNumber(String str) {
        if (isTestMode()) {
            return true;
        }
        // Zero-width spaces are stripped first, so a value pasted with them still matches.
        str = str.replaceAll("\u200b", "");
        // The pattern requires a word character at each end and allows single hyphens between
        // runs: "AB-12" passes, while "-AB", "AB-" and "A--B" fail.
        return str.matches(CheckUtil.NUMBER_REG);
    }

    private static boolean isTestMode() {
        // Any casing of "true" enables test mode; an unset property defaults to "false".
        return System.getProperty("testMode", "false").equalsIgnoreCase("true");
    }

}
