/*
 * Reverses MsgPacker for gateway replies. getReceMsg rejects plain JSON error replies and
 * Base64-decodes the rest. It decrypts with the same algorithm, symmetric key and user-ID IV as
 * the request, then checks the bank's signature over the key-sorted text with sigdat reset to
 * MsgPacker's placeholder. It returns the decrypted text, from which getResponse reads the result
 * code and message in the response head.
 */
package kd.ebg.aqap.banks.cmb.opa.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.CmbOpaMetaDataImpl;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;

import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.signers.SM2Signer;

/**
 * 招行云直连应答报文：解密（用户对称密钥）并以银行公钥验签，取应答头的处理结果
 */
public class MsgParser {

    /**
     * 网关应答（Base64密文）解密验签后的JSON报文 {"response":{"head":...,"body":...},"signature":{...}}；
     * 网关直接返回的错误（明文 {"ErrCode","ErrMsg"}）作为异常抛出
     */
    public static String getReceMsg(String raw, EBGLogger logger) {
        // A null reply is handled like an empty one.
        String text = raw == null ? "" : raw.trim();
        // Base64 ciphertext never starts with {, so an empty reply or one starting with { is
        // reported as a gateway error, and a missing ErrCode or ErrMsg shows as null. For example,
        // {"ErrCode":"E1","ErrMsg":"bad"} gives a message containing E1 and bad.
        if (text.isEmpty() || text.startsWith("{")) {
            JSONObject error = text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("招行网关返回错误：%1$s %2$s",
                    "MsgParser_0", "ebg-aqap-banks-cmb-opa", new Object[0]), error.getString("ErrCode"), error.getString("ErrMsg")));
        }
        String alg = MsgPacker.getSignType();
        // The IV comes from the LGNNAM parameter here, the same value JsonUtil.getHead puts into
        // the request head, so requests and replies use one IV rule.
        String userid = RequestContextUtils.getBankParameterValue(CmbOpaMetaDataImpl.LGNNAM);
        byte[] plain;
        try {
            plain = MsgPacker.cipher(false, Base64.getMimeDecoder().decode(text), GetStore.getAES(), userid, alg);
        } catch (IllegalArgumentException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("招行应答不是Base64密文：%s",
                    "MsgParser_1", "ebg-aqap-banks-cmb-opa", new Object[0]), e.getMessage()), e);
        }
        String json = new String(plain, StandardCharsets.UTF_8);
        logger.info("招行应答报文：{}", json);
        JSONObject root = JSON.parseObject(json);
        JSONObject signature = root.getJSONObject("signature");
        String sigdat = signature == null ? null : signature.getString("sigdat");
        if (sigdat == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("招行应答缺少签名", "MsgParser_2", "ebg-aqap-banks-cmb-opa", new Object[0]));
        }
        // Verification must run on the same text that was signed, which had the placeholder in
        // sigdat. This changes only the parsed copy, and the string returned below still holds the
        // bank's real signature.
        signature.put("sigdat", MsgPacker.SIGDAT_PLACEHOLDER);
        // Both a missing signature and a failed check throw, so the method only returns text whose
        // signature verified.
        if (!verify(MsgPacker.sortedJson(root).getBytes(StandardCharsets.UTF_8), sigdat, GetStore.getBank(), alg)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("招行应答验签失败", "MsgParser_3", "ebg-aqap-banks-cmb-opa", new Object[0]));
        }
        return json;
    }

    /**
     * 应答头的处理结果：resultcode（SUC0000为成功）与resultmsg
     */
    public static BankResponse getResponse(String json, EBGLogger logger) {
        // The code is copied as it is and is not compared with SUC0000 here.
        JSONObject head = JSON.parseObject(json).getJSONObject("response").getJSONObject("head");
        BankResponse response = new BankResponse();
        response.setResponseCode(head.getString("resultcode"));
        response.setResponseMessage(head.getString("resultmsg"));
        logger.info("招行应答结果：{} {}", response.getResponseCode(), response.getResponseMessage());
        return response;
    }

    /**
     * 银行公钥验签：SM为Base64的SM2公钥（65字节非压缩点），AES为Base64的X.509 RSA公钥
     */
    private static boolean verify(byte[] data, String sigdat, String publicKey, String alg) {
        byte[] key = Base64.getMimeDecoder().decode(publicKey.trim());
        // sigdat is Base64, in the same form as the signature MsgPacker.sign writes.
        byte[] sig = Base64.getMimeDecoder().decode(sigdat);
        if (CmbOpaMetaDataImpl.SIGN_TYPE_SM.equals(alg)) {
            SM2Signer verifier = new SM2Signer();
            // This uses the shared curve and the same fixed signer ID as MsgPacker.sign, because
            // SM2 verification fails under a different ID.
            verifier.init(false, new ParametersWithID(new ECPublicKeyParameters(MsgPacker.SM2_DOMAIN.getCurve().decodePoint(key),
                    MsgPacker.SM2_DOMAIN), MsgPacker.SM2_USER_ID));
            verifier.update(data, 0, data.length);
            return verifier.verifySignature(sig);
        }
        try {
            Signature verifier = Signature.getInstance("SHA256WithRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key)));
            verifier.update(data);
            return verifier.verify(sig);
        } catch (GeneralSecurityException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("招行应答验签失败：%s",
                    "MsgParser_4", "ebg-aqap-banks-cmb-opa", new Object[0]), e.getMessage()), e);
        }
    }
}
