/*
 * SM4 symmetric encryption and SM2 signing on UTF-8 text using Bouncy Castle, with hex-text keys
 * and Base64 output. encrypt and decrypt share one CBC routine that builds a new cipher on each
 * call. sign and verify share one curve domain built once when the class loads.
 */
package kd.ebg.aqap.banks.wzb.opa.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.encoders.Hex;

/**
 * 温州银行开放平台国密算法：
 * SM4/CBC/PKCS7填充，密钥与向量为16字节的十六进制文本，密文Base64；
 * SM2签名（SM3摘要，默认用户标识1234567812345678），私钥为32字节的十六进制文本，公钥为未压缩点04||X||Y的十六进制文本，签名值为DER编码的Base64
 */
public class SMHelper {

    /**
     * Curve parameters for the named SM2 curve. They are built once in the static block and reused
     * by every sign and verify call.
     */
    private static final ECDomainParameters SM2_DOMAIN;

    static {
        X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
        SM2_DOMAIN = new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN(), x9.getH());
    }

    public static String encrypt(String plain, String sm4Key, String iv) {
        return Base64.getEncoder().encodeToString(sm4(true, plain.getBytes(StandardCharsets.UTF_8), sm4Key, iv));
    }

    public static String decrypt(String cipher, String sm4Key, String iv) {
        // The MIME decoder and trim let ciphertext with line breaks or surrounding whitespace
        // still decode.
        return new String(sm4(false, Base64.getMimeDecoder().decode(cipher.trim()), sm4Key, iv), StandardCharsets.UTF_8);
    }

    private static byte[] sm4(boolean encrypt, byte[] input, String sm4Key, String iv) {
        // PaddedBufferedBlockCipher pads with PKCS7 by default, so a 5-byte plaintext encrypts to
        // 16 bytes and a 16-byte plaintext to 32 bytes.
        BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SM4Engine()));
        try {
            cipher.init(encrypt, new ParametersWithIV(new KeyParameter(Hex.decode(sm4Key.trim())), Hex.decode(iv.trim())));
            // getOutputSize gives an upper bound. On decryption the padding is removed, so fewer
            // bytes than the buffer holds are written.
            byte[] out = new byte[cipher.getOutputSize(input.length)];
            int n = cipher.processBytes(input, 0, input.length, out, 0);
            n += cipher.doFinal(out, n);
            // Copies only the n bytes actually produced, dropping the unused tail of the buffer.
            return Arrays.copyOf(out, n);
        } catch (InvalidCipherTextException | RuntimeException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("SM4加解密失败：%s",
                    "SMHelper_0", "ebg-aqap-banks-wzb-opa", new Object[0]), e.getMessage()), e);
        }
    }

    /**
     * 以SM2私钥对报文签名
     */
    public static String sign(String text, String privateKey) {
        SM2Signer signer = new SM2Signer();
        try {
            // BigInteger with signum 1 reads the hex bytes as a positive scalar even when the
            // first byte has its high bit set.
            signer.init(true, new ECPrivateKeyParameters(new BigInteger(1, Hex.decode(privateKey.trim())), SM2_DOMAIN));
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            signer.update(data, 0, data.length);
            return Base64.getEncoder().encodeToString(signer.generateSignature());
        } catch (CryptoException | RuntimeException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("SM2签名失败：%s",
                    "SMHelper_1", "ebg-aqap-banks-wzb-opa", new Object[0]), e.getMessage()), e);
        }
    }

    /**
     * 以SM2公钥验签，签名不符时返回false
     */
    public static boolean verify(String text, String signature, String publicKey) {
        SM2Signer verifier = new SM2Signer();
        try {
            // decodePoint needs a valid encoded curve point. A malformed key throws, and the catch
            // below turns that into false.
            verifier.init(false, new ECPublicKeyParameters(SM2_DOMAIN.getCurve().decodePoint(Hex.decode(publicKey.trim())), SM2_DOMAIN));
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            verifier.update(data, 0, data.length);
            // A signature that does not match returns false from the signer itself, while
            // undecodable Base64 or a bad DER form throws a runtime error that also ends as false.
            return verifier.verifySignature(Base64.getMimeDecoder().decode(signature.trim()));
        } catch (RuntimeException e) {
            return false;
        }
    }
}
