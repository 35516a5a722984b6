/*
 * Builds a detail sync cache key as customId_accNo_date, for example c1_123_d, and supplies the
 * current epoch-millisecond timestamp.
 */
package kd.ebg.aqap.business.detail.storage.atom;

/**
 * 明细同步标记：缓存键与时间戳
 */
public class DetailFlag {

    public static String getkey(String customId, String accNo, String date) {
        return customId + "_" + accNo + "_" + date;
    }

    public static long getTimeStamp() {
        return System.currentTimeMillis();
    }
}
