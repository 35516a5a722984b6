/*
 * Converts amounts between bank text and BigDecimal. Incoming balance text is normalised to plain
 * digits, and outgoing amounts are rendered with two decimals.
 */
package kd.ebg.aqap.banks.zrc.dc.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 报文金额处理
 */
public class Request {

    /**
     * 银行返回的金额字符串（可能带千分位、空格或为空）转为可构造BigDecimal的字符串，空值按0处理
     */
    public static String processBalance(String amount) {
        // Removes grouping commas and every whitespace character, so " 1,234.50 " becomes
        // "1234.50" and null becomes "0". Other characters are left for the BigDecimal constructor
        // to reject.
        String plain = amount == null ? "" : amount.replace(",", "").replaceAll("\\s", "");
        return plain.isEmpty() ? "0" : plain;
    }

    /**
     * 请求报文中的金额：两位小数
     */
    public static String Amt2Str(BigDecimal amount) {
        // Rounds half up to two places and avoids exponent notation, so 1.005 gives "1.01" and
        // 1E+3 gives "1000.00".
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
