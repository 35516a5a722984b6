/*
 * Null-or-empty string test; a whitespace-only string counts as non-empty.
 */
package kd.ebg.aqap.common.front.api.boot.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
