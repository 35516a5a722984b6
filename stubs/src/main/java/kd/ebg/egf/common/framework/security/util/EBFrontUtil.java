// Stand-in for the EBG framework's (kd.ebg.egf) web-API request security. Data travels as plain JSON (no encryption in
// this environment: the "decrypt" and "encrypt" steps leave it as it is); what is checked is a signature made with a
// secret key shared by the caller and the host, the system property "ebg.sign.key" (UTF-8):
//   request.sign  = hex(HMAC-SHA256(key, bizType + "\n" + timestamp + "\n" + data))   (timestamp: the request's ms)
//   response.sign = hex(HMAC-SHA256(key, responseCode + "\n" + request timestamp + "\n" + response data))
// Lower-case hex; a missing key or sign fails verification (and leaves responses unsigned).
package kd.ebg.egf.common.framework.security.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import kd.ebg.egf.common.entity.service.EBServiceRequest;
import kd.ebg.egf.common.entity.service.EBServiceResponse;

import org.apache.commons.codec.digest.HmacAlgorithms;
import org.apache.commons.codec.digest.HmacUtils;

public class EBFrontUtil {

    public static final String KEY_PROPERTY = "ebg.sign.key";

    /** Checks the request's sign; its data is plain, so it stays as it is. */
    public static boolean decryptAndVerifyEBSecurityRequest(EBServiceRequest request) {
        String expected = sign(request.getBizType() + "\n" + request.getTimestamp() + "\n" + request.getData());
        return expected != null && request.getSign() != null && MessageDigest.isEqual(
                expected.getBytes(StandardCharsets.UTF_8), request.getSign().toLowerCase().getBytes(StandardCharsets.UTF_8));
    }

    /** Plain mode: the response data goes back unencrypted (the caller verifies it through the response sign). */
    public static void encryptResponse(EBServiceRequest request, EBServiceResponse response) {
    }

    public static void signResponse(EBServiceResponse response, EBServiceRequest request) {
        String data = response.getData() == null ? "" : response.getData();
        response.setSign(sign(response.getResponseCode() + "\n" + request.getTimestamp() + "\n" + data));
    }

    private static String sign(String text) {
        String key = System.getProperty(KEY_PROPERTY);
        if (key == null || key.isEmpty()) {
            return null;
        }
        return new HmacUtils(HmacAlgorithms.HMAC_SHA_256, key.getBytes(StandardCharsets.UTF_8)).hmacHex(text.getBytes(StandardCharsets.UTF_8));
    }
}
