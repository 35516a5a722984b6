/*
 * Timestamp-check settings are read from system properties on every call, so a changed property
 * applies to the next request.
 */
package kd.ebg.aqap.mservice.facade.config;

import org.springframework.stereotype.Component;

/**
 * Web API 时间戳校验配置，取系统属性：
 * ebg.timeLimitCheck（默认 true）、ebg.timeLimit（请求最长时效，毫秒，默认 5 分钟）、ebg.timeTolerate（允许请求时间超前的时钟偏差，毫秒，默认 1 分钟）
 */
@Component
public class FacadeProperties {

    public boolean isTimeLimitCheck() {
        // Any value other than true, ignoring case, turns the check off.
        return Boolean.parseBoolean(System.getProperty("ebg.timeLimitCheck", "true"));
    }

    public long getTimeLimit() {
        // A missing or non-numeric value falls back to the default, here 300,000 ms.
        return Long.getLong("ebg.timeLimit", 5 * 60 * 1000L);
    }

    public long getTimeTolerate() {
        return Long.getLong("ebg.timeTolerate", 60 * 1000L);
    }
}
