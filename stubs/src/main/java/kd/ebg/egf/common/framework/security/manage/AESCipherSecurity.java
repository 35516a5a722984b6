// Stand-in for the EBG framework's (kd.ebg.egf) AES protection of stored secrets (AES/CBC/PKCS5Padding, random IV before the
// cipher text, Base64). The key is SHA-256 of the system property "ebg.cipher.key" (first 16 bytes).
package kd.ebg.egf.common.framework.security.manage;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class AESCipherSecurity {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private final SecretKeySpec key;

    public AESCipherSecurity() {
        this(System.getProperty("ebg.cipher.key", "kd.ebg.egf"));
    }

    public AESCipherSecurity(String keyText) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(keyText.getBytes(StandardCharsets.UTF_8));
            this.key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        } catch (GeneralSecurityException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public String encrypt(String plain) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] all = Arrays.copyOf(iv, IV_LENGTH + body.length);
            System.arraycopy(body, 0, all, IV_LENGTH, body.length);
            return Base64.getEncoder().encodeToString(all);
        } catch (GeneralSecurityException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public String decrypt(String encrypted) {
        try {
            byte[] all = Base64.getDecoder().decode(encrypted);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(all, 0, IV_LENGTH));
            return new String(cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw EBExceiptionUtil.serviceException("decrypt failed: " + e.getMessage(), e);
        }
    }

    /** Splits a stored cipher "v<version>:<base64 data>" (no prefix = version 0); the Base64 data is not decoded here. */
    public CipherInfo getCipherInfo(String data) {
        CipherInfo info = new CipherInfo();
        int colon = data.indexOf(':');
        if (data.startsWith("v") && colon > 1 && data.substring(1, colon).matches("\\d+")) {
            info.setCipherVersion(Integer.parseInt(data.substring(1, colon)));
            info.setCipherData(data.substring(colon + 1));
        } else {
            info.setCipherData(data);
        }
        return info;
    }
}
