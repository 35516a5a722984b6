/*
 * Validates the envelope of an incoming EBServiceRequest: its required fields and, separately, the
 * freshness of its timestamp.
 */
package kd.ebg.aqap.common.front.api.boot.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.entity.service.EBServiceRequest;
import kd.ebg.egf.common.exception.EBSecurityException;
import kd.ebg.egf.common.utils.string.StrUtil;

/**
 * Web API 请求信封校验
 */
public class FrontCheckUtil {

    /**
     * 校验信封必填字段：客户号、业务类型、时间戳、业务数据
     */
    public static void checkRequest(EBServiceRequest request) {
        // Fields are checked in order and only the first missing one is reported; blank customerID
        // and bizType together report customerID.
        String missing = null;
        if (StrUtil.isBlank(request.getCustomerID())) {
            missing = "customerID";
        } else if (StrUtil.isBlank(request.getBizType())) {
            missing = "bizType";
        } else if (request.getTimestamp() <= 0) {
            missing = "timestamp";
        } else if (StrUtil.isBlank(request.getData())) {
            missing = "data";
        }
        if (missing != null) {
            throw new EBSecurityException(String.format(ResManager.loadKDString("请求参数%s为空。", "FrontCheckUtil_0", "ebg-aqap-common"), missing));
        }
    }

    /**
     * 时间戳校验：请求时间早于当前时间不超过 timeLimit 毫秒，晚于当前时间（时钟偏差）不超过 timeTolerate 毫秒
     */
    public static boolean checkTimeLimited(EBServiceRequest request, long timeLimit, long timeTolerate) {
        // A positive age means the request lies in the past. With limit 300000 and tolerance 5000,
        // a timestamp 6 s ahead gives age -6000 and fails, while one 4 minutes old gives 240000
        // and passes.
        long age = System.currentTimeMillis() - request.getTimestamp();
        return age <= timeLimit && -age <= timeTolerate;
    }
}
