package kd.ebg.aqap.common.framework.bank.meta;

/**
 * 银行版本的附加元数据（由银行插件按需提供）
 */
public class BankVersionMetaInfo {
}
