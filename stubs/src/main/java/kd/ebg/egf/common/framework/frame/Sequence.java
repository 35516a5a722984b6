// Stand-in for the EBG framework's (kd.ebg.egf) serial numbers: digits of the current time followed by a counter.
package kd.ebg.egf.common.framework.frame;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicLong;

public class Sequence {

    private static final AtomicLong COUNTER = new AtomicLong();

    /** The last timeDigits digits of yyyyMMddHHmmss, then counterDigits digits of the counter. */
    private static String gen(int timeDigits, int counterDigits) {
        String time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        long modulus = (long) Math.pow(10, counterDigits);
        String counter = String.format("%0" + counterDigits + "d", COUNTER.getAndIncrement() % modulus);
        return time.substring(14 - timeDigits) + counter;
    }

    public static String gen8Sequence() {
        return gen(4, 4);
    }

    public static String genSequence() {
        return gen(6, 4);
    }

    public static String gen14Sequence() {
        return gen(10, 4);
    }

    public static String gen16Sequence() {
        return gen(12, 4);
    }

    public static String gen18Sequence() {
        return gen(12, 6);
    }
}
