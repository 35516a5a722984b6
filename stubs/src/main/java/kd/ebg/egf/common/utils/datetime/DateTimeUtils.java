// Stand-in for the EBG framework's (kd.ebg.egf) date-time formatting helper, over DateUtil.
package kd.ebg.egf.common.utils.datetime;

import java.util.Date;

public class DateTimeUtils {

    public static String format(Date date, String pattern) {
        return DateUtil.formatDate(date, pattern);
    }
}
