/*
 * Formats a Date argument as "yyyy-MM-dd HH:mm:ss" text, either unchanged, after DateUtil.preDay,
 * or one second earlier.
 */
package kd.ebg.aqap.formplugin.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kd.ebg.egf.common.utils.datetime.DateUtil;

public class CosmicDateUtil {
    public static String timeTranslate(Object dateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
        // The argument must actually be a java.util.Date; anything else throws ClassCastException,
        // and null fails when formatting.
        Date time = (Date) dateStr;
        String timeFormat = sdf.format( time );
        return timeFormat;
    }

    public static String timeTranslateBeforeDay(Object dateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
        Date time = (Date) dateStr;
        time = DateUtil.preDay( time );
        String timeFormat = sdf.format( time );
        return timeFormat;
    }

    public static String timeTranslateBeforeMinute(Object dateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
        Date now = (Date) dateStr;
        Calendar cal = Calendar.getInstance();
        cal.setTime( now );
        // Calendar subtracts one second and rolls over minute, hour and day boundaries, so
        // 2000-01-01 00:00:00 becomes 1999-12-31 23:59:59.
        cal.add( Calendar.SECOND, -1 );
        String timeFormat = sdf.format( cal.getTime() );
        return timeFormat;
    }
}
