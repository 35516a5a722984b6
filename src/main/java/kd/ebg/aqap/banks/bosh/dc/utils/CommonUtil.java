/*
 * Cuts a string to at most num characters: ("abcdef", 4) gives "abcd", null or empty gives "", and
 * num of zero or less returns the string whole.
 */
package kd.ebg.aqap.banks.bosh.dc.utils;

import kd.ebg.egf.common.utils.string.StringUtils;

public class CommonUtil {
    public static String getSubString(String str, int num) {
        if (StringUtils.isEmpty(str))
            return "";
        if (num <= 0)
            return str;
        return str.substring(0, str.length() > num ? num : str.length());
    }

}
