/*
 * Static helpers for amount text and BigDecimal arithmetic in bank messages.
 */
package kd.ebg.aqap.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额换算：银行报文里的金额串与 BigDecimal 之间的转换与运算，金额保留两位小数
 */
public class BigDecimalHelper {

    public static final BigDecimal ZERO = BigDecimal.ZERO;

    /** "1,200.50" -> 1200.50；空串为 0 */
    public static BigDecimal str2BigDecimal(String value) {
        if (value == null || value.trim().isEmpty()) {
            return ZERO;
        }
        // Only commas and surrounding spaces are removed; any other non-numeric text throws
        // NumberFormatException.
        return new BigDecimal(value.replace(",", "").trim());
    }

    public static BigDecimal add(BigDecimal a, BigDecimal b) {
        // A null operand counts as zero.
        return (a == null ? ZERO : a).add(b == null ? ZERO : b);
    }

    /** 两位小数、四舍五入的除法，如分转元 */
    public static BigDecimal div(BigDecimal a, BigDecimal b) {
        // b must be non-zero; 1234 divided by 100 gives 12.34, 1 divided by 3 gives 0.33.
        return a.divide(b, 2, RoundingMode.HALF_UP);
    }

    /** 两位小数的普通写法，如 12.5 -> "12.50" */
    public static String plain2(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
