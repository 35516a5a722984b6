/*
 * Base class for SWIFT fields parsed by regex. The constructor trims the value and stores groups 1
 * to count only if the whole value matches, and subclasses read those parts by number. An optional
 * group that was not taken stays null.
 */
package kd.ebg.aqap.proxy.swift.model.field;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SWIFT 域：按域格式把域值拆成各组成部分（第 n 部分为正则的第 n 组）；域值为空或不合格式时各部分为 null
 */
public abstract class Field {

    private final String[] components;

    protected Field(String value, Pattern format, int count) {
        components = new String[count];
        if (value != null) {
            Matcher matcher = format.matcher(value.trim());
            if (matcher.matches()) {
                for (int i = 0; i < count; i++) {
                    components[i] = matcher.group(i + 1);
                }
            }
        }
    }

    protected String getComponent(int number) {
        return components[number - 1];
    }

    /**
     * SWIFT 金额（逗号为小数点，如 1234,5），空时为 null
     */
    protected static BigDecimal amount(String swiftAmount) {
        if (swiftAmount == null || swiftAmount.isEmpty()) {
            return null;
        }
        String plain = swiftAmount.replace(',', '.');
        // A SWIFT amount may end with the decimal comma: "500," becomes "500." and then "500.0",
        // while "1234,5" becomes 1234.5.
        return new BigDecimal(plain.endsWith(".") ? plain + "0" : plain);
    }

    /**
     * 各组成部分，形如 [c1, c2, ...]
     */
    @Override
    public String toString() {
        return Arrays.asList(components).toString();
    }
}
