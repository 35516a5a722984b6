// Stand-in for the EBG framework's (kd.ebg.egf) fixed-width field formatting: pads a value with a fill character to
// a length counted in bytes of the given charset (on the left or the right), as banks' length headers need.
package kd.ebg.egf.common.utils.string;

import java.io.UnsupportedEncodingException;

public class StringFormater {

    public static String formatLen(String value, int length, boolean padLeft, char fill, String charsetName)
            throws UnsupportedEncodingException {
        int bytes = value.getBytes(charsetName).length;
        if (bytes > length) {
            throw new IllegalArgumentException(value + " is longer than " + length + " bytes");
        }
        StringBuilder padding = new StringBuilder();
        for (int i = bytes; i < length; i++) {
            padding.append(fill);
        }
        return padLeft ? padding + value : value + padding;
    }
}
