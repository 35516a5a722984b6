// Stand-in for the EBG framework's (kd.ebg.egf) string checks (blank = null or only whitespace).
package kd.ebg.egf.common.utils.string;

import java.util.ArrayList;
import java.util.List;

public class StrUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static String trim(String s) {
        return s == null ? null : s.trim();
    }

    public static List<String> split(String s, char separator) {
        List<String> parts = new ArrayList<>();
        if (s == null) {
            return parts;
        }
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == separator) {
                parts.add(s.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(s.substring(start));
        return parts;
    }
}
