/*
 * Parses and formats dates for CMBC messages.
 */
package kd.ebg.aqap.banks.cmbc.dc.services;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * 民生银行日期格式：报文日期为 yyyy-MM-dd
 */
public class DateHelper {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /**
     * The pattern must include time fields, because LocalDateTime cannot be built from a date
     * alone; a text that does not fit throws DateTimeParseException.
     */
    public static LocalDateTime parse(String dateTime, String pattern) {
        return LocalDateTime.parse(dateTime, DateTimeFormatter.ofPattern(pattern));
    }

    public static String formatDate(LocalDate date) {
        return date.format(DATE);
    }
}
