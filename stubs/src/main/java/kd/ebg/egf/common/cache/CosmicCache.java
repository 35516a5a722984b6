// Stand-in for the EBG framework's (kd.ebg.egf) cache over the Cosmic shared cache: an in-process key/value store with expiry.
package kd.ebg.egf.common.cache;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

public class CosmicCache {

    private static final ConcurrentMap<String, Entry> CACHE = new ConcurrentHashMap<>();

    private static class Entry {
        final Object value;
        final long expireAt;

        Entry(Object value, long expireAt) {
            this.value = value;
            this.expireAt = expireAt;
        }

        boolean alive() {
            return expireAt <= 0 || System.currentTimeMillis() < expireAt;
        }
    }

    private static Object getValue(String key) {
        Entry e = CACHE.get(key);
        if (e == null) {
            return null;
        }
        if (!e.alive()) {
            CACHE.remove(key, e);
            return null;
        }
        return e.value;
    }

    private static long expireAt(int timeout, TimeUnit unit) {
        return System.currentTimeMillis() + unit.toMillis(timeout);
    }

    public static String get(String key) {
        Object v = getValue(key);
        return v instanceof String ? (String) v : null;
    }

    public static String[] getList(String key) {
        Object v = getValue(key);
        return v instanceof String[] ? (String[]) v : null;
    }

    public static boolean contains(String key) {
        return getValue(key) != null;
    }

    public static void put(String key, String value) {
        CACHE.put(key, new Entry(value, 0));
    }

    public static void putWithExpire(String key, String value, int timeout, TimeUnit unit) {
        CACHE.put(key, new Entry(value, expireAt(timeout, unit)));
    }

    public static void addList(String key, String[] values) {
        CACHE.put(key, new Entry(values, 0));
    }

    public static String putIfAbsent(String key, String value) {
        return putIfAbsent(key, new Entry(value, 0));
    }

    /** Returns the value already held (the put did not happen), or null when this call stored the value. */
    public static String putIfAbsentWithExpire(String key, String value, int timeout, TimeUnit unit) {
        return putIfAbsent(key, new Entry(value, expireAt(timeout, unit)));
    }

    private static String putIfAbsent(String key, Entry entry) {
        Entry[] previous = new Entry[1];
        CACHE.compute(key, (k, old) -> {
            if (old != null && old.alive()) {
                previous[0] = old;
                return old;
            }
            return entry;
        });
        return previous[0] == null ? null : String.valueOf(previous[0].value);
    }

    public static void delete(String key) {
        CACHE.remove(key);
    }
}
