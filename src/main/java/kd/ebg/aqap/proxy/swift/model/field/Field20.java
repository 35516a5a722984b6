/*
 * Keeps the trimmed value as its only part; a value that spans lines does not match, so the part
 * stays null.
 */
package kd.ebg.aqap.proxy.swift.model.field;

import java.util.regex.Pattern;

/**
 * 域 20：报文参考号（16x）
 */
public class Field20 extends Field {

    private static final Pattern FORMAT = Pattern.compile("(.+)");

    public Field20(String value) {
        super(value, FORMAT, 1);
    }
}
