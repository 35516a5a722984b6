/*
 * Sends business JSON to the bank gateway and checks the gateway's signature on the reply. pack
 * puts the SM4 ciphertext under bizContent, the whole body is SM2-signed with the private key from
 * GetStore, and HttpUtil posts it. verify then requires a valid signature over the reply's
 * bizContent. The reply is returned still encrypted. The general path throws on a bad reply, while
 * the payment path records the failure in the context and returns null.
 */
package kd.ebg.aqap.banks.wzb.opa.util;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 温州银行开放平台报文收发：业务报文以SM4加密放入bizContent，对请求体做SM2签名（x-aob-signature），POST到网关；
 * 应答为{"bizContent": SM4密文, "signature": 网关对bizContent的SM2签名}，以网关公钥验签后交给MsgParser解密
 */
public class PostUtil {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(PostUtil.class);

    public static String sendMsg(String jsonPlain, String url) {
        String body = pack(jsonPlain, url);
        // The signature covers the exact JSON string that is sent as the body, so the body must
        // not be rebuilt after signing.
        String response = HttpUtil.execPostOrPut(SMHelper.sign(body, GetStore.getPRI()), body, url);
        // When HttpUtil returns this marker string, it is handed back as-is without signature
        // verification.
        if ("ebgprocess".equals(response)) {
            return response;
        }
        verify(response);
        return response;
    }

    /**
     * 支付专用：发送后的异常记入上下文并返回null，由支付实现按发送后异常处理
     */
    public static String sendMsgForPay(String jsonPlain, String url) {
        String body = pack(jsonPlain, url);
        String response = HttpUtil.execPostOrPutForPay(SMHelper.sign(body, GetStore.getPRI()), body, url);
        // A null from the payment HTTP call is passed straight back. Verification only runs on an
        // actual reply.
        if (response == null) {
            return null;
        }
        try {
            verify(response);
        } catch (Exception e) {
            // Any verification error is stored as a post-send throwable on the context instead of
            // being thrown. This lets the payment implementation treat the outcome as unknown
            // after sending.
            EBContext.getContext().setThrowableAfterSend(e);
            return null;
        }
        return response;
    }

    private static String pack(String jsonPlain, String url) {
        logger.info("温州银行请求地址：" + url + "，请求报文：" + jsonPlain);
        JSONObject body = new JSONObject();
        // Keys and IV come from GetStore on each call. The plaintext is logged before encryption.
        body.put("bizContent", SMHelper.encrypt(jsonPlain, GetStore.getSM(), GetStore.getVI()));
        return body.toJSONString();
    }

    private static void verify(String response) {
        JSONObject json = JSONObject.parseObject(response);
        String content = json == null ? null : json.getString("bizContent");
        String signature = json == null ? null : json.getString("signature");
        // A reply that is not JSON, lacks bizContent or signature, or fails the SM2 check with the
        // gateway public key all raise the same service exception.
        if (StringUtils.isEmpty(content) || StringUtils.isEmpty(signature) || !SMHelper.verify(content, signature, GetStore.getPUB())) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行应答验签失败", "PostUtil_0", "ebg-aqap-banks-wzb-opa", new Object[0]));
        }
    }
}
