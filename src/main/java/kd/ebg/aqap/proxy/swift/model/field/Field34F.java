/*
 * Splits "EURD1000," into EUR, D and "1000,"; when there is no mark, as in "EUR1000,", the second
 * part is an empty string, not null.
 */
package kd.ebg.aqap.proxy.swift.model.field;

import java.util.regex.Pattern;

/**
 * 域 34F：报告起点金额（3!a[1!a]15d），即币种、借贷标记、金额
 */
public class Field34F extends Field {

    private static final Pattern FORMAT = Pattern.compile("([A-Z]{3})([DC]?)(\\d[\\d,]*)");

    public Field34F(String value) {
        super(value, FORMAT, 3);
    }

    public String getComponent1() {
        return getComponent(1);
    }
}
