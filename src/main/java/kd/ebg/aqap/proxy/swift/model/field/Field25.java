/*
 * Parses the account field into one part, the trimmed single-line value, which getComponent1
 * returns; a multi-line value gives null.
 */
package kd.ebg.aqap.proxy.swift.model.field;

import java.util.regex.Pattern;

/**
 * 域 25：账号（35x）
 */
public class Field25 extends Field {

    private static final Pattern FORMAT = Pattern.compile("(.+)");

    public Field25(String value) {
        super(value, FORMAT, 1);
    }

    public String getComponent1() {
        return getComponent(1);
    }
}
