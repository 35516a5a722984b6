package kd.ebg.aqap.common.model;

/**
 * 付款校验规则（银行插件 ICheck 的校验结果类型）
 */
public class Rule {
}
