/*
 * Turns a six-digit year-month string into the first day of that month.
 */
package kd.ebg.aqap.business.balancereconciliation.utils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;

public class MonthUtil {

    /**
     * 月份转为Date
     *
     * @param date yyyyMM
     * @return date
     */
    public static LocalDate parserMonth(String date) {
        // The pattern has no day field, so the day defaults to 1. Text that does not fit the
        // pattern makes LocalDate.parse throw.
        DateTimeFormatter fmt = new DateTimeFormatterBuilder().appendPattern("yyyyMM").parseDefaulting(ChronoField.DAY_OF_MONTH, 1).toFormatter();
        return LocalDate.parse(date, fmt);
    }

}
