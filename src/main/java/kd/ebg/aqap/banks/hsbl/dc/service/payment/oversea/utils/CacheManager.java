/*
 * Stores values with an end-of-day expiry in a static concurrent map; setData records a value with
 * its expiry, and getData returns it until then.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.utils;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ACH 付款已用 DbtrId 的登记：键为期望日期 + DbtrId + 账号，登记保留到期望日期结束
 */
public class CacheManager {

    private static final Map<String, Object[]> CACHE = new ConcurrentHashMap<>(16);

    private CacheManager() {
    }

    /**
     * 未登记或登记已过期时为 null
     */
    public static Object getData(String key) {
        Object[] entry = CACHE.get(key);
        if (entry == null) {
            return null;
        }
        // Expired entries are removed lazily here, on the first read after expiry.
        if (((Date) entry[1]).before(new Date())) {
            CACHE.remove(key);
            return null;
        }
        return entry[0];
    }

    /**
     * 登记，保留到 date 当天结束
     */
    public static void setData(String key, Object value, Date date) {
        LocalDate day = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        // The expiry is the start of the next day in the system zone, so any time on a given day
        // keeps the entry until that day ends.
        CACHE.put(key, new Object[]{value, Date.from(day.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant())});
    }
}
