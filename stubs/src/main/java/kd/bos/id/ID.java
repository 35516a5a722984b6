// Stand-in for the Cosmic platform's id generator (kd.bos): unique, increasing long ids (milliseconds shifted left, plus a counter).
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public class ID {

    private static final AtomicLong LAST = new AtomicLong();

    public static long genLongId() {
        long candidate = System.currentTimeMillis() << 12;
        return LAST.updateAndGet(last -> Math.max(last + 1, candidate));
    }

    public static String genStringId() {
        return String.valueOf(genLongId());
    }
}
