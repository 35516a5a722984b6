/*
 * Turns a CMB request JSON into the form body sent to the gateway. getSendMsg adds a signature
 * object, signs the key-sorted text with the user's private key and writes the signature in. It
 * then encrypts the sorted text again with the user's symmetric key, using the user ID as IV.
 * getSignType, sortedJson, cipher and the SM2 constants are package-visible because MsgParser
 * reuses them to decrypt and verify replies, so both sides share the placeholder, the key sorting
 * and the IV rule.
 */
package kd.ebg.aqap.banks.cmb.opa.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.CmbOpaMetaDataImpl;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.signers.SM2Signer;

/**
 * 招行云直连请求报文：在请求中加入签名域，对按键排序的报文签名（国密SM2/SM3，或SHA256WithRSA），
 * 再以用户对称密钥加密（SM4或AES，CBC，向量为用户编号），组成表单 UID=&ALG=&DATA=&FUNCODE=
 */
public class MsgPacker {

    /** 签名时签名值所在位置的占位内容 */
    static final String SIGDAT_PLACEHOLDER = "__signature_sigdat__";
    /**
     * This is the fixed SM2 signer ID. MsgParser passes the same bytes when verifying, and an SM2
     * signature only verifies under the ID it was made with.
     */
    static final byte[] SM2_USER_ID = "1234567812345678".getBytes(StandardCharsets.US_ASCII);
    /**
     * Holds the domain parameters of the sm2p256v1 curve, built once in the static block and
     * shared by signing and verifying.
     */
    static final ECDomainParameters SM2_DOMAIN;

    static {
        X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
        SM2_DOMAIN = new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN(), x9.getH());
    }

    public static String getSendMsg(JSONObject request, EBGLogger logger, String funcode) {
        // The user ID is read back from the head that JsonUtil.getHead built, so the head must
        // carry userid; it serves both as the form's UID and as the cipher IV.
        String userid = request.getJSONObject("request").getJSONObject("head").getString("userid");
        String alg = getSignType();
        JSONObject signature = new JSONObject();
        signature.put("sigtim", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        // The signature is computed over text in which sigdat holds this placeholder and sigtim is
        // already set, so the time is covered by the signature.
        signature.put("sigdat", SIGDAT_PLACEHOLDER);
        // The signature object is added next to "request" at the top level of the caller's object,
        // which is changed in place.
        request.put("signature", signature);
        String plain = sortedJson(request);
        logger.info("招行{}请求报文：{}", funcode, plain);
        // Because the placeholder is replaced on the same object, the second sortedJson call below
        // produces the text that is actually encrypted and sent.
        signature.put("sigdat", sign(plain.getBytes(StandardCharsets.UTF_8), GetStore.getRSA(), alg));
        byte[] data = cipher(true, sortedJson(request).getBytes(StandardCharsets.UTF_8), GetStore.getAES(), userid, alg);
        try {
            // DATA is Base64 ciphertext, URL-encoded because Base64 can contain +, / and =; ALG
            // and FUNCODE are appended without encoding.
            return "UID=" + URLEncoder.encode(userid, "UTF-8") + "&ALG=" + alg
                    + "&DATA=" + URLEncoder.encode(Base64.getEncoder().encodeToString(data), "UTF-8") + "&FUNCODE=" + funcode;
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /** 银企连接通道配置的加解密算法：SM（默认）或AES */
    static String getSignType() {
        String signType = RequestContextUtils.getBankParameterValue(CmbOpaMetaDataImpl.signType);
        // A blank value gives the SM default; anything else is trimmed and upper-cased, so " aes "
        // becomes "AES". cipher and sign only compare with SIGN_TYPE_SM, so any other value takes
        // the AES and RSA branch.
        return StringUtils.isEmpty(signType) ? CmbOpaMetaDataImpl.SIGN_TYPE_SM : signType.trim().toUpperCase();
    }

    /** 键按字母排序的JSON文本（重新解析以免保序的对象不排序），签名与验签都对它计算 */
    static String sortedJson(JSONObject json) {
        return JSON.toJSONString(JSON.parseObject(json.toJSONString()), SerializerFeature.MapSortField);
    }

    /**
     * SM：SM4，AES：AES；CBC，PKCS7填充，密钥为对称密钥文本，向量为用户编号（补0或截取到16位）
     */
    static byte[] cipher(boolean encrypt, byte[] input, String key, String userid, String alg) {
        BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(
                CmbOpaMetaDataImpl.SIGN_TYPE_SM.equals(alg) ? new SM4Engine() : AESEngine.newInstance()));
        // For the IV, user ID U123 becomes the bytes of U123000000000000, and a user ID of 16 or
        // more UTF-8 bytes is cut to its first 16.
        byte[] iv = Arrays.copyOf((userid + "0000000000000000").getBytes(StandardCharsets.UTF_8), 16);
        // The key is the UTF-8 bytes of the trimmed text, so its length must suit the engine: 16
        // bytes for SM4, and 16, 24 or 32 for AES.
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key.trim().getBytes(StandardCharsets.UTF_8)), iv));
        // getOutputSize is only an upper bound. The real length is processBytes plus doFinal, and
        // copyOf trims to it: 20 bytes encrypt to 32, and decrypting those 32 gives back 20 once
        // the padding is stripped.
        byte[] out = new byte[cipher.getOutputSize(input.length)];
        try {
            int n = cipher.processBytes(input, 0, input.length, out, 0);
            n += cipher.doFinal(out, n);
            return Arrays.copyOf(out, n);
        } catch (InvalidCipherTextException | IllegalArgumentException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("报文加解密失败：%s",
                    "MsgPacker_0", "ebg-aqap-banks-cmb-opa", new Object[0]), e.getMessage()), e);
        }
    }

    /**
     * 用户私钥签名：SM为Base64的32字节SM2私钥，签名为SM2/SM3（用户标识1234567812345678）的DER编码；
     * AES为Base64的PKCS#8 RSA私钥，签名为SHA256WithRSA；结果Base64
     */
    private static String sign(byte[] data, String privateKey, String alg) {
        // The MIME decoder skips line breaks, so key text pasted with wrapping still decodes.
        byte[] key = Base64.getMimeDecoder().decode(privateKey.trim());
        try {
            byte[] sig;
            if (CmbOpaMetaDataImpl.SIGN_TYPE_SM.equals(alg)) {
                SM2Signer signer = new SM2Signer();
                // The SM2 key bytes are read as an unsigned big-endian integer, which becomes the
                // private scalar.
                signer.init(true, new ParametersWithID(new ECPrivateKeyParameters(new BigInteger(1, key), SM2_DOMAIN), SM2_USER_ID));
                signer.update(data, 0, data.length);
                sig = signer.generateSignature();
            } else {
                Signature signer = Signature.getInstance("SHA256WithRSA");
                signer.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key)));
                signer.update(data);
                sig = signer.sign();
            }
            return Base64.getEncoder().encodeToString(sig);
        } catch (GeneralSecurityException | CryptoException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("报文签名失败：%s",
                    "MsgPacker_1", "ebg-aqap-banks-cmb-opa", new Object[0]), e.getMessage()), e);
        }
    }
}
