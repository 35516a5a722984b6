// Stand-in for the EBG framework's (kd.ebg.egf) java.util.Date helpers; default formats yyyyMMdd, HHmmss, yyyyMMddHHmmss.
package kd.ebg.egf.common.utils.datetime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateUtil {

    public static String formatDate(Date date) {
        return formatDate(date, "yyyyMMdd");
    }

    public static String formatDate(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static String formatDate(LocalDate date, String pattern) {
        return date == null ? null : DateTimeFormatter.ofPattern(pattern).format(date);
    }

    public static String formatTime(Date date) {
        return formatDate(date, "HHmmss");
    }

    public static String formatDateTime(Date date) {
        return formatDate(date, "yyyyMMddHHmmss");
    }

    public static Date string2Date(String s, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(s);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Unparseable date: " + s, e);
        }
    }

    public static Date getNextDay(Date date, int days) {
        return addDays(date, days);
    }

    public static Date getLastDay(Date date, int days) {
        return addDays(date, -days);
    }

    public static Date preDay(Date date) {
        return addDays(date, -1);
    }

    public static Date preDay(Date date, int days) {
        return addDays(date, -days);
    }

    public static boolean isBefore(Date a, Date b) {
        return a.before(b);
    }

    public static boolean isSameDay(Date a, Date b) {
        return formatDate(a).equals(formatDate(b));
    }

    /** Whole days from start to end, counted on calendar dates. */
    public static int getDayDiff(Date start, Date end) {
        long ms = truncate(end).getTime() - truncate(start).getTime();
        return (int) Math.round(ms / (double) TimeUnit.DAYS.toMillis(1));
    }

    private static Date truncate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    private static Date addDays(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }
}
