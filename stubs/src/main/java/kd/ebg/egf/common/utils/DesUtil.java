// Stand-in for the EBG framework's (kd.ebg.egf) protection of certificate and key files kept for a bank login: a file
// stored under cipher version 0 is kept as it is; under a later version it is DES-encrypted (DES/ECB/PKCS5Padding) with
// the first 8 bytes of SHA-256 over the tenant id followed by the certificate id (if any).
package kd.ebg.egf.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class DesUtil {

    public static byte[] decryptProxyCert(byte[] data, String customID, int cipherVersion, String certID) {
        if (cipherVersion == 0) {
            return data;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((customID + (certID == null ? "" : certID)).getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(digest, 8), "DES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw EBExceiptionUtil.serviceException("decrypt of the stored file failed: " + e.getMessage(), e);
        }
    }
}
