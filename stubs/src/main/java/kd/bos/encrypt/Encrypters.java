// Stand-in for the Cosmic platform's configuration decrypter (kd.bos): values here are stored in clear, or as
// "base64:<Base64 of the UTF-8 text>".
package kd.bos.encrypt;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Encrypters {

    public static String decode(String value) {
        if (value != null && value.startsWith("base64:")) {
            return new String(Base64.getDecoder().decode(value.substring(7)), StandardCharsets.UTF_8);
        }
        return value;
    }
}
