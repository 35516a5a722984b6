/*
 * Web API response codes, each pairing a four-digit code with a Chinese message that is localized
 * when read.
 */
package kd.ebg.aqap.common.front.api.biz;

import kd.bos.dataentity.resource.ResManager;

/**
 * Web API 响应码
 */
public enum EBResponseCode {
    BIZ_SUCCESS("0000", "业务处理成功"),
    BIZ_ERROR("1001", "业务处理失败"),
    BASE_ERROR("1002", "业务请求预处理失败"),
    DUBBO_ERROR("1003", "业务服务调用失败"),
    SECURITY_ERROR("1004", "安全校验失败");

    private final String responseCode;
    private final String responseMessage;

    EBResponseCode(String responseCode, String responseMessage) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        // The resource key is built from the code, so BIZ_ERROR looks up EBResponseCode_1001.
        return ResManager.loadKDString(responseMessage, "EBResponseCode_" + responseCode, "ebg-aqap-common");
    }
}
