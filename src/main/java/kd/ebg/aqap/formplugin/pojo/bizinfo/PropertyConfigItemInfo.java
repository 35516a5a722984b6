package kd.ebg.aqap.formplugin.pojo.bizinfo;

/**
 * 配置项（框架元数据 eb_frameworkInfos 中 configItems 的一项），同框架收集的配置项信息
 */
public class PropertyConfigItemInfo extends kd.ebg.aqap.common.framework.info.PropertyConfigItemInfo {
}
