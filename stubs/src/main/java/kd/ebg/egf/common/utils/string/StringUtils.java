// Stand-in for the EBG framework's (kd.ebg.egf) string helpers; only the members AQAP calls.
package kd.ebg.egf.common.utils.string;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.google.common.base.Splitter;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static String trim(String s) {
        return s == null ? null : s.trim();
    }

    /** Splits on the literal separator and keeps empty fields. */
    public static String[] split(String s, String separator) {
        if (s == null) {
            return new String[0];
        }
        List<String> parts = Splitter.on(separator).splitToList(s);
        return parts.toArray(new String[0]);
    }

    public static String byteToString(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /** Joins the non-empty parts with single spaces. */
    public static String catWithSpace(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (isNotEmpty(p)) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(p);
            }
        }
        return sb.toString();
    }

    /** Cuts s to at most maxBytes bytes in the given charset without splitting a character. */
    public static String substringChinese(String s, String charsetName, int maxBytes) {
        if (s == null) {
            return null;
        }
        Charset charset = Charset.forName(charsetName);
        if (s.getBytes(charset).length <= maxBytes) {
            return s;
        }
        StringBuilder sb = new StringBuilder();
        int bytes = 0;
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            String ch = new String(Character.toChars(cp));
            int len = ch.getBytes(charset).length;
            if (bytes + len > maxBytes) {
                break;
            }
            sb.append(ch);
            bytes += len;
            i += Character.charCount(cp);
        }
        return sb.toString();
    }
}
