// Stand-in for the EBG framework's (kd.ebg.egf) date-and-time formatting and parsing helper.
package kd.ebg.egf.common.utils.datetime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtils {

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** The date as yyyyMMdd. */
    public static String formatDate(Date date) {
        return format(date, "yyyyMMdd");
    }

    /** The time of day as HHmmss. */
    public static String formatTime(Date date) {
        return format(date, "HHmmss");
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(text);
    }
}
