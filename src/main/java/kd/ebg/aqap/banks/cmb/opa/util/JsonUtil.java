/*
 * Builds the request JSON that MsgPacker.getSendMsg later signs and encrypts.
 */
package kd.ebg.aqap.banks.cmb.opa.util;

import com.alibaba.fastjson.JSONObject;

import kd.ebg.aqap.banks.cmb.opa.CmbOpaMetaDataImpl;
import kd.ebg.egf.common.context.RequestContextUtils;

/**
 * 招行云直连请求报文的报文头和整体结构：{"request":{"head":{funcode,userid,reqid},"body":{...}}}
 */
public class JsonUtil {

    /**
     * 报文头：接口代码、用户编号（银企连接通道配置的UID）、请求流水号
     */
    public static JSONObject getHead(String funcode, String reqid) {
        JSONObject head = new JSONObject();
        head.put("funcode", funcode);
        // getSendMsg reads userid back from this head for the form UID and the cipher IV, so a
        // head built elsewhere must carry the same field.
        head.put("userid", RequestContextUtils.getBankParameterValue(CmbOpaMetaDataImpl.LGNNAM));
        head.put("reqid", reqid);
        return head;
    }

    public static JSONObject getrequest(JSONObject head, JSONObject body) {
        JSONObject request = new JSONObject();
        request.put("head", head);
        request.put("body", body);
        // Head and body are stored by reference, so changes made to them after this call show up
        // in the result.
        JSONObject json = new JSONObject();
        json.put("request", request);
        return json;
    }
}
