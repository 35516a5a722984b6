/*
 * Converts a control field value to the string that is compared with baselines: null stays null, a
 * BigDecimal uses toPlainString so 1E+3 gives 1000, and anything else uses String.valueOf.
 */
package kd.ebg.aqap.business.payment.intercept;

import java.math.BigDecimal;

/**
 * 控制字段值转为与基准值比较的字符串
 */
public interface IStringConvert {

    default String stringValue(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return String.valueOf(value);
    }
}
