/*
 * Generates numeric serial numbers made of a time prefix followed by a zero-padded counter. Each
 * pattern and counter width has its own counter that restarts whenever the prefix changes. next is
 * synchronized, so one sequence never returns the same value twice within this process.
 */
package kd.ebg.aqap.common.core.utils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

/**
 * 定长数字流水号：时间前缀 + 该时间段内的序号，本进程内不重复
 */
public class Sequence {

    /**
     * Both maps are keyed by pattern plus counter width, so gen16Sequence and gen18Sequence keep
     * separate counters even though they share a pattern.
     */
    private static final Map<String, String> LAST_PREFIX = new HashMap<>(8);

    private static final Map<String, long[]> COUNTERS = new HashMap<>(8);

    /** 18位：yyMMddHHmmss + 6位序号 */
    public static String gen18Sequence() {
        return next("yyMMddHHmmss", 6);
    }

    /** 20位：yyMMddHHmmssSSS + 5位序号 */
    public static String genSequence() {
        return next("yyMMddHHmmssSSS", 5);
    }

    /** 16位：yyMMddHHmmss + 4位序号 */
    public static String gen16Sequence() {
        return next("yyMMddHHmmss", 4);
    }

    /** 16位纯数字 */
    public static String gen16NumSequence() {
        return gen16Sequence();
    }

    /** 14位：yyMMddHHmmss + 2位序号 */
    public static String gen14Sequence() {
        return next("yyMMddHHmmss", 2);
    }

    /** 8位：HHmmss + 2位序号 */
    public static String gen8Sequence() {
        return next("HHmmss", 2);
    }

    /**
     * Capacity is 10 to the power of the counter width, for example 100 for 2 digits.
     */
    private static synchronized String next(String pattern, int counterDigits) {
        long capacity = 1;
        for (int i = 0; i < counterDigits; i++) {
            capacity *= 10;
        }
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern);
        long[] counter = COUNTERS.computeIfAbsent(pattern + counterDigits, k -> new long[1]);
        String prefix = LocalDateTime.now().format(formatter);
        // The first call in a new time period returns counter 0. Each later call increments the
        // counter first, so one period yields 0 through capacity minus 1.
        if (!prefix.equals(LAST_PREFIX.get(pattern + counterDigits))) {
            counter[0] = 0;
        } else if (++counter[0] >= capacity) {
            // 本时间段序号用尽，等到下一时间段
            while (prefix.equals(LAST_PREFIX.get(pattern + counterDigits))) {
                LockSupport.parkNanos(100_000L);
                prefix = LocalDateTime.now().format(formatter);
            }
            counter[0] = 0;
        }
        LAST_PREFIX.put(pattern + counterDigits, prefix);
        return prefix + String.format("%0" + counterDigits + "d", counter[0]);
    }
}
