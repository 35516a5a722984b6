/*
 * Whole-string regex test; null content yields false without compiling the pattern.
 */
package kd.ebg.aqap.common.utils;

import java.util.regex.Pattern;

/**
 * 正则工具
 */
public class ReUtil {

    /** 内容是否整体匹配正则 */
    public static boolean isMatch(String regex, CharSequence content) {
        return content != null && Pattern.matches(regex, content);
    }
}
