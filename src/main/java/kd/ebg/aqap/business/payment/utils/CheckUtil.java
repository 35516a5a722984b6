/*
 * Validates and normalizes payment input fields: required strings must be non-empty and are
 * trimmed, amounts must have exactly two decimal places, integers must parse, and free-text fields
 * are matched against character patterns. Failed required-value and format checks throw
 * EBPreCheckException, except checkObjectNotNull and checkInt, which throw EBServiceException. The
 * regex checks return a boolean instead, and all of them except isChineseStr return true without
 * looking at the input when the system property testMode equals "true", ignoring case. All members
 * are static and no state changes.
 */
package kd.ebg.aqap.business.payment.utils;

import java.math.BigDecimal;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBPreCheckException;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.string.StringUtils;

public class CheckUtil {
    private static final BigDecimal ZERO =new BigDecimal("0.00");
    /**
     * Covers ASCII and full-width punctuation; a single match anywhere counts, because callers use
     * find() rather than a whole-string match.
     */
    private static final String ILLEAGE_WORD_REGEXT ="[.~!@#$%\\^\\+\\*&\\\\\\/\\?\\|:\\.{}()';=\"～！＠＃＄％＾＆＊（）＿－＋＝，．？／]";
    private static final String ALIPAY_ILLEAGE_WORD_REGEXT ="^[-\\+]?[\\d]*$|^[a-zA-Z0-9_.-]+@[a-zA-Z0-9_-]+\\.[a-zA-Z0-9_-]+$";
    /**
     * Same as ILLEAGE_WORD_REGEXT except that ASCII and full-width parentheses are allowed.
     */
    private static final String ILLEAGE_WORD_REG ="[.~!@#$%\\^\\+\\*&\\\\\\/\\?\\|:\\.{}';=\"～！＠＃＄％＾＆＊＿－＋＝，．？／]";
    /**
     * Word characters, with single hyphens allowed only between runs of them: "ab-cd" and "a"
     * match, while "-ab", "ab-" and "a--b" do not.
     */
    private static final String NUMBER_REG ="^\\w(\\w*-\\w+)*\\w*$";
    private static final String NUMBER_WORD ="^\\w+$";
    public static BigDecimal checkBigDecimal(String bigDecimalStr, String money) {
        bigDecimalStr =checkStringNotNull(bigDecimalStr,money);
        int index =bigDecimalStr.indexOf(".");
        if(-1 != index){
            // Counts every character after the first dot. "12.5" gives 1 and "12.345" gives 3, so
            // both are rejected; "1.2.3" also gives 3.
            if(bigDecimalStr.length()-1-index > 2){
                throw new EBPreCheckException(String.format(ResManager.loadKDString("非法输入:%1$s;%2$s", "CheckUtil_16", "ebg-aqap-business", new Object[0]), bigDecimalStr, money)+String.format(ResManager.loadKDString("的值为%s,过于精确，而银企中间件只支持精确到小数点后两位的金额", "CheckUtil_21", "ebg-aqap-business", new Object[0]), bigDecimalStr));
            }else  if(bigDecimalStr.length()-1-index < 2){
                throw new EBPreCheckException(String.format(ResManager.loadKDString("非法输入:%1$s;%2$s", "CheckUtil_16", "ebg-aqap-business", new Object[0]), bigDecimalStr, money)+String.format(ResManager.loadKDString("的值为%s,精确度不够，银企中间件要求金额数据精确到小数点后两位", "CheckUtil_18", "ebg-aqap-business", new Object[0]), bigDecimalStr));
            }
            BigDecimal bigDecimal = null;
            try {
                // The scale is already two here, so ROUND_DOWN drops nothing. The catch handles
                // text such as "ab.cd", which passes the dot-position test but is not a number.
                bigDecimal = new BigDecimal(bigDecimalStr).setScale(2, BigDecimal.ROUND_DOWN);
            } catch (Throwable t) {
                throw new EBPreCheckException(String.format(ResManager.loadKDString("非法输入:%1$s;%2$s的值不是数字", "CheckUtil_22", "ebg-aqap-business", new Object[0]), bigDecimalStr, money), t);
            }
            return bigDecimal;
        }else {
            // A value without a dot, such as "12", is rejected even if it is a whole number.
            throw new EBPreCheckException(String.format(ResManager.loadKDString("非法输入:%1$s;%2$s", "CheckUtil_16", "ebg-aqap-business", new Object[0]),bigDecimalStr,money)+String.format(ResManager.loadKDString("的值为%s,精确度不够，银企中间件要求金额数据精确到小数点后两位", "CheckUtil_18", "ebg-aqap-business", new Object[0]),bigDecimalStr));
        }
    }

    public static String checkStringNotNull(String paramStr, String money, String parentName, int num) {
        StringBuilder stringBuilder =new StringBuilder();
        // num is zero-based and shown one-based: num=0 with parent "list" yields serialNo=1'list'.
        // A negative num leaves out the serial part.
        if (num >= 0) {
            stringBuilder.append("serialNo=");
            stringBuilder.append((num + 1));
        }
        stringBuilder.append("'");
        stringBuilder.append(parentName);
        stringBuilder.append("'");
        String position =stringBuilder.toString();
        return checkStringNotNull(paramStr, money, position);


    }

    private static String checkStringNotNull(String paramStr, String money, String position) {
        if (StringUtils.isEmpty(paramStr)) {
            throw new EBPreCheckException(String.format(ResManager.loadKDString("非法输入:'%1$s'; 在%2$s中,'%3$s'的值为空。", "CheckUtil_23", "ebg-aqap-business", new Object[0]), paramStr, position, money));
        }
        return paramStr.trim();
    }

    private static String checkStringNotNull(String paramStr, String money) {
        if (StringUtils.isEmpty(paramStr)) {
            throw new EBPreCheckException(String.format(ResManager.loadKDString("非法输入:'%1$s' ;  %2$s的值为空", "CheckUtil_20", "ebg-aqap-business", new Object[0]), paramStr, money));
        }
        return paramStr.trim();
    }

    private static boolean isTestMode() {
        return System.getProperty("testMode","false").equalsIgnoreCase("true");
    }

    public static boolean checkNumber(String pyee) {
        if(isTestMode()){
            return true;
        }
        // Zero-width spaces are stripped first, so an invisible U+200B inside a pasted code does
        // not break the match.
        pyee =pyee.replaceAll("\u200B","");
        return pyee.matches(NUMBER_REG);
    }

    public static boolean checkAlipayAcnt(String pyeAcnt) {
        if(isTestMode()){
            return true;
        }
        return pyeAcnt.matches(ALIPAY_ILLEAGE_WORD_REGEXT);
    }


    public static Object checkObjectNotNull(Object obj,String paramName){
        if(Objects.isNull(obj)){
            throw new EBServiceException(String.format(ResManager.loadKDString("非法输入：%s", "CheckUtil_26", "ebg-aqap-business", new Object[0]), obj)+String.format(ResManager.loadKDString("的值%s为空", "CheckUtil_27", "ebg-aqap-business", new Object[0]), paramName));

        }
        return obj;
    }

    public static boolean checkIlleageWordsExt(String input){
        if(isTestMode()){
            return true;
        }
        // The pattern is recompiled on every call.
        return !Pattern.compile(ILLEAGE_WORD_REGEXT).matcher(input).find();
    }

    public static boolean checkNumberWord(String memo){
        if(isTestMode()){
            return true;
        }
        // Requires a non-empty string of letters, digits and underscores only.
        return memo.matches(NUMBER_WORD);
    }

    public static boolean checkIlleageWords(String input){
        if(isTestMode()){
            return true;
        }
        return !Pattern.compile(ILLEAGE_WORD_REG).matcher(input).find();
    }

    public static int checkInt(String str, String money) {
        str =checkStringNotNull(str,money);
        try {
            // Values outside int range, such as "3000000000", also raise NumberFormatException and
            // are reported as not a number.
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            throw new EBServiceException(String.format(ResManager.loadKDString("非法输入：%1$s;%2$s的值不是数字", "CheckUtil_28", "ebg-aqap-business", new Object[0]), str, money), e);
        }

    }

    public static String formatStringMaybeNull(String remark) {
        if (StringUtils.isEmpty(remark)) {
            return "";
        } else {
            return remark.trim();
        }
    }

    public static boolean isNotContainSpace(String cusordno) {
        if (StringUtils.isEmpty(cusordno)) {
            return false;
        }

        // A limit of -1 keeps trailing empty strings, so leading or trailing whitespace also gives
        // more than one element: "ab " splits into "ab" and "" and is rejected.
        String[] array = cusordno.split("\\s+", -1);

        if (array.length > 1) {
            return false;
        }
        return true;
    }

    public static boolean isChineseStr(String str) {
        // The CJK unified ideograph range; with find(), a single such character anywhere makes the
        // result true.
        String regEx = "[\u4e00-\u9fa5]+";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

    public static void checkLength(String param, String value, int length) {
        // A null value passes. Length is counted in UTF-16 chars, not in bytes.
        if (value != null && value.length() > length) {
            throw new EBPreCheckException(String.format(
                    ResManager.loadKDString("%1$s字段：%2$s，长度超过%3$s，请修改业务字段长度","CheckUtil_29","ebg-aqap-business", new Object[0]),
                    param,
                    value,
                    length));
        }
    }

}
