// Stand-in for the EBG framework's (kd.ebg.egf) java.time helpers; bank formats: yyyyMMdd, yyyyMMddHHmmss, HHmmss, yyyyMM.
package kd.ebg.egf.common.utils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Date;

public class LocalDateUtil {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    public static String formatDate(TemporalAccessor date) {
        return date == null ? null : DATE.format(date);
    }

    public static String formatDate(TemporalAccessor date, String pattern) {
        return date == null ? null : DateTimeFormatter.ofPattern(pattern).format(date);
    }

    public static String formatLocalDateTime(LocalDateTime dateTime, String pattern) {
        return formatDate(dateTime, pattern);
    }

    public static String formatLocalTime(LocalTime time) {
        return formatDate(time, "HHmmss");
    }

    /** Parses a date written as yyyyMMdd (separators such as '-' or '/' are ignored). */
    public static LocalDate parserDate(String s) {
        return LocalDate.parse(s.replaceAll("\\D", "").substring(0, 8), DATE);
    }

    /** Parses a date-time written as yyyyMMddHHmmss (separators are ignored; a missing time is midnight). */
    public static LocalDateTime parseDateTime(String s) {
        StringBuilder digits = new StringBuilder(s.replaceAll("\\D", ""));
        while (digits.length() < 14) {
            digits.append('0');
        }
        return LocalDateTime.parse(digits.substring(0, 14), DATE_TIME);
    }

    /** Parses a month written as yyyyMM into its first day. */
    public static LocalDate parserMonth(String s) {
        String digits = s.replaceAll("\\D", "");
        return LocalDate.of(Integer.parseInt(digits.substring(0, 4)), Integer.parseInt(digits.substring(4, 6)), 1);
    }

    public static LocalDate date2LocalDate(Date date) {
        return date == null ? null : date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public static LocalDateTime date2LocalDateTime(Date date) {
        return date == null ? null : LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }

    public static Date localDate2Date(LocalDate date) {
        return date == null ? null : Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static Date localDateTime2Date(LocalDateTime dateTime) {
        return dateTime == null ? null : Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
    }
}
