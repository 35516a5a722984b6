/*
 * Static helpers that log a request or response object. Each writes a fixed marker line, then the
 * object serialized as a single JSON line. The info and debug variants behave the same, and both
 * log at info level.
 */
package kd.ebg.aqap.mservice.facade.utils;

import kd.ebg.egf.common.entity.service.EBBaseRequest;
import kd.ebg.egf.common.entity.service.EBServiceResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.JsonUtil;

public class LogUtil {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(LogUtil.class);

    public static void infoRequest(EBBaseRequest request){
        logger.info("记录请求数据");
        // The whole request, including its data field, goes onto one log line.
        String requestStr = JsonUtil.toJsonLine(request);
        logger.info(requestStr);
    }

    public static void debugRequest(EBBaseRequest request){
        logger.info("记录请求数据");
        String requestStr = JsonUtil.toJsonLine(request);
        logger.info(requestStr);
    }

    public static void infoResponse(EBServiceResponse response){
        logger.info("记录响应数据");
        String responseStr = JsonUtil.toJsonLine(response);
        logger.info(responseStr);
    }

    public static void debugResponse(EBServiceResponse response){
        logger.info("记录响应数据");
        String responseStr = JsonUtil.toJsonLine(response);
        logger.info(responseStr);
    }

}
