/*
 * Formats a LocalDate with a pattern the caller gives, building the formatter anew on each call.
 */
package kd.ebg.aqap.banks.cib.dc.utils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class DateHelper {

    public static String formatDate(LocalDate date, String pattern) {
        return date.format(DateTimeFormatter.ofPattern(pattern));
    }
}
