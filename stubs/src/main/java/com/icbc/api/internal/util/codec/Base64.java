// Stand-in for the Base64 codec shaded into ICBC's open-platform SDK (com.icbc.api): encodes with java.util.Base64.
package com.icbc.api.internal.util.codec;

public class Base64 {

    public static byte[] encodeBase64(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }
}
