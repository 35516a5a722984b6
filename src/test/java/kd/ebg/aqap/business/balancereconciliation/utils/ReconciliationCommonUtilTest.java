/*
 * Checks that checkMonth turns a yyyyMM string into the first day of that month and refuses empty
 * or malformed input with EBPreCheckException.
 */
package kd.ebg.aqap.business.balancereconciliation.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.time.LocalDate;

import kd.ebg.egf.common.exception.EBPreCheckException;

import org.junit.Test;

public class ReconciliationCommonUtilTest {

    @Test
    public void aMonthIsTheFirstDayOfIt() {
        assertEquals(LocalDate.of(2024, 2, 1), ReconciliationCommonUtil.checkMonth("202402"));
    }

    @Test
    public void anEmptyOrMalformedMonthIsRefused() {
        // Each case pairs an input with the exact message expected: empty input, a month of 13,
        // and a form with a hyphen.
        String[][] cases = {{"", "反馈月份不能为空"}, {"202413", "反馈月份格式不正确"}, {"2024-02", "反馈月份格式不正确"}};
        for (String[] c : cases) {
            try {
                ReconciliationCommonUtil.checkMonth(c[0]);
                fail("accepted " + c[0]);
            } catch (EBPreCheckException e) {
                assertEquals(c[1], e.getMessage());
            }
        }
    }
}
