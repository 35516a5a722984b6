/*
 * Parses a balance field into mark, date, currency and amount with the shared regex; for example
 * "C240301EUR1234,56" gives C, 240301, EUR and 1234.56. A value that does not match leaves every
 * part null, so each getter returns null.
 */
package kd.ebg.aqap.proxy.swift.model.field;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * 余额类域（60F/60M/62F/64）：1!a6!n3!a15d，即借贷标记 D/C、日期 YYMMDD、币种、金额
 */
public abstract class BalanceField extends Field {

    private static final Pattern FORMAT = Pattern.compile("([DC])(\\d{6})([A-Z]{3})(\\d[\\d,]*)");

    protected BalanceField(String value) {
        super(value, FORMAT, 4);
    }

    /**
     * 借贷标记：C 贷方余额，D 借方余额
     */
    public String getComponent1AsString() {
        return getComponent(1);
    }

    /**
     * 余额日期
     */
    public Calendar getComponent2AsCalendar() {
        String date = getComponent(2);
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyMMdd");
        // Parsing is not lenient, so an impossible date such as 241301 fails with
        // IllegalArgumentException instead of rolling over into the next year.
        format.setLenient(false);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(date));
            return calendar;
        } catch (ParseException e) {
            throw new IllegalArgumentException("SWIFT date " + date, e);
        }
    }

    public String getComponent3() {
        return getComponent(3);
    }

    public BigDecimal getComponent4AsBigDecimal() {
        return amount(getComponent(4));
    }
}
