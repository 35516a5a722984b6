// Stand-in for the EBG framework's (kd.ebg.egf) serial numbers under their utils name: the same numbers as
// framework.frame.Sequence (digits of the current time followed by a counter).
package kd.ebg.egf.common.utils;

public class Sequence extends kd.ebg.egf.common.framework.frame.Sequence {

    /** gen16Sequence as a number. */
    public static long gen16NumSequence() {
        return Long.parseLong(gen16Sequence());
    }
}
