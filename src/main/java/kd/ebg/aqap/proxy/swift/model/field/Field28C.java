/*
 * Splits "00123/001" into "00123" and "001"; without a slash, as in "5", the second part is null.
 */
package kd.ebg.aqap.proxy.swift.model.field;

import java.util.regex.Pattern;

/**
 * 域 28C：对账单号/页号（5n[/5n]）
 */
public class Field28C extends Field {

    private static final Pattern FORMAT = Pattern.compile("(\\d{1,5})(?:/(\\d{1,5}))?");

    public Field28C(String value) {
        super(value, FORMAT, 2);
    }
}
