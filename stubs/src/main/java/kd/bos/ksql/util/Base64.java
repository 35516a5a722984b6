// Stand-in for the Cosmic platform's (kd.bos.ksql) Base64 helper: strings as UTF-8 over java.util.Base64.
package kd.bos.ksql.util;

import java.nio.charset.StandardCharsets;

public class Base64 {

    public static String decodeToString(String base64) {
        return new String(java.util.Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    public static String encodeString(String text) {
        return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
