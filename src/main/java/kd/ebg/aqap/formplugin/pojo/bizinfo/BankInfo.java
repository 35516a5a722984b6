package kd.ebg.aqap.formplugin.pojo.bizinfo;

/**
 * 银行（框架元数据 eb_frameworkInfos 中 banks 的一项），同框架收集的银行信息
 */
public class BankInfo extends kd.ebg.aqap.common.framework.info.BankInfo {
}
