// Stand-in for the EBG framework's (kd.ebg.egf) parser of stored date-times ("yyyy-MM-dd HH:mm:ss[.S]", ISO, or Date.toString()).
package kd.ebg.egf.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.Locale;

public class DTFactoryUtil {

    public static LocalDateTime parseDateTime(String s) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        s = s.trim();
        if (Character.isDigit(s.charAt(0))) {
            return LocalDateUtil.parseDateTime(s);
        }
        try {
            return LocalDateUtil.date2LocalDateTime(new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(s));
        } catch (ParseException e) {
            throw new IllegalArgumentException("Unparseable date-time: " + s, e);
        }
    }
}
