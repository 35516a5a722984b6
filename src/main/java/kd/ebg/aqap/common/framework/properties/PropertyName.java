/*
 * Names the three kinds of owner a configuration group can report.
 */
package kd.ebg.aqap.common.framework.properties;

/**
 * 配置归属：系统配置、通用业务配置、银行业务配置
 */
public enum PropertyName {
    SYSTEM,
    COMMON_BUSINESS,
    BANK_BUSINESS
}
