/*
 * Blank-aware string checks: null, empty and whitespace-only count as nil; isNullOrEmpty is the
 * same test.
 */
package kd.ebg.aqap.formplugin.util;

/**
 * 字符串判空（空白串也视为空）
 */
public class StringUtil {

    public static boolean isNil(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotNil(String s) {
        return !isNil(s);
    }

    public static boolean isNullOrEmpty(String s) {
        return isNil(s);
    }
}
