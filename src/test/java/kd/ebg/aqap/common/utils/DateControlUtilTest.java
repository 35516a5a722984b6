/*
 * Checks that DateControlUtil converts between dashed ten-character dates and eight-digit dates in
 * both directions. It also checks that format2Date10 refuses an empty or already dashed date.
 */
package kd.ebg.aqap.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import kd.ebg.egf.common.exception.EBServiceException;

import org.junit.Test;

public class DateControlUtilTest {

    @Test
    public void frontDatesConvertBothWays() {
        assertEquals("20230703", DateControlUtil.format2yyyyMMdd("2023-07-03"));
        assertEquals("2023-07-03", DateControlUtil.format2Date10("20230703"));
    }

    @Test
    public void aDateOfAnotherLengthIsRefused() {
        // Each bad input must throw; reaching fail means it was accepted, and the caught exception
        // must carry the fixed date-format message.
        for (String bad : new String[]{"", "2023-07-03"}) {
            try {
                DateControlUtil.format2Date10(bad);
                fail("accepted " + bad);
            } catch (EBServiceException e) {
                assertEquals("系统测试日期格式不正确", e.getMessage());
            }
        }
    }
}
