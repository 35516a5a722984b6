/*
 * Unwraps a bank reply: the JSON envelope's bizContent field is decrypted with the SM key and
 * vector that GetStore provides, logged and returned as plain text.
 */
package kd.ebg.aqap.banks.wzb.opa.util;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

public class MsgParser {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(MsgParser.class);

    public static String getReceMsg(String msg) {
        // The input must be a JSON object; if bizContent is absent, getString gives null and that
        // null is passed to decrypt.
        JSONObject request = JSONObject.parseObject(msg);
        String result = request.getString("bizContent");
        String decrypt = "";
        try {
            decrypt = SMHelper.decrypt(result, GetStore.getSM(), GetStore.getVI());
        } catch (Exception e) {
            // Any decryption failure is rethrown as a service exception with a localized message,
            // with the cause kept.
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("解密数据异常", "MsgParser_0", "ebg-aqap-banks-wzb-opa", new Object[0]), e);
        }
        logger.info("解密后数据：" + decrypt);
        return decrypt;
    }
}
