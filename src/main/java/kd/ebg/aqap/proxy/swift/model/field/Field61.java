/*
 * Parses a statement line into nine parts with one DOTALL regex; for example
 * "2403010301C1000,00NTRFREF123//BANKREF\nextra" gives 240301, 0301, C, null, "1000,00", NTRF,
 * REF123, BANKREF and extra.
 */
package kd.ebg.aqap.proxy.swift.model.field;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * 域 61：对账单行，6!n[4!n]2a[1!a]15d1!a3!c16x[//16x][34x]，各部分依次为起息日 YYMMDD、记账日 MMDD、借贷标记
 * （C、D、RC、RD、EC、ED）、资金代码、金额、交易类型（如 NTRF）、客户参考号、银行参考号、补充说明（第二行）
 */
public class Field61 extends Field {

    /**
     * The customer reference is matched lazily, so it stops at // or at the line break and leaves
     * the bank reference and the supplementary line to groups 8 and 9.
     */
    private static final Pattern FORMAT = Pattern.compile(
            "(\\d{6})(\\d{4})?(RC|RD|EC|ED|C|D)([A-Z])?(\\d[\\d,]*)([A-Z][A-Z0-9]{3})([^\\n]*?)(?://([^\\n]*))?(?:\\r?\\n(.*))?",
            Pattern.DOTALL);

    public Field61(String value) {
        super(value, FORMAT, 9);
    }

    public String getComponent2() {
        return getComponent(2);
    }

    public String getComponent3() {
        return getComponent(3);
    }

    public BigDecimal getComponent5AsBigDecimal() {
        return amount(getComponent(5));
    }

    public String getComponent6() {
        return getComponent(6);
    }

    public String getComponent7() {
        return getComponent(7);
    }

    public String getComponent9() {
        return getComponent(9);
    }
}
