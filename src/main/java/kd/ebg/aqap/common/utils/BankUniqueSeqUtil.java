/*
 * Normalizes amount text into one canonical form, leaving non-numeric text unchanged.
 */
package kd.ebg.aqap.common.utils;

import java.math.BigDecimal;

public class BankUniqueSeqUtil {

    /**
     * 金额类字段规整为统一写法：去掉千分位、正号与多余的零，如 "1,200.50" -> "1200.5"；非数字原样返回
     */
    public static String parseNumber(String value) {
        if (value == null) {
            return null;
        }
        String plain = value.replace(",", "").trim();
        try {
            // toPlainString avoids exponent form after stripping, e.g. 100.00 gives 100 rather
            // than 1E+2.
            return new BigDecimal(plain).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return value;
        }
    }
}
