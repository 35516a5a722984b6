package kd.ebg.aqap.formplugin.pojo.bizinfo;

/**
 * 调度任务（框架元数据 eb_frameworkInfos 中 jobBeans 的一项）
 */
public class EBJobBean extends kd.ebg.aqap.common.quartz.bean.EBJobBean {
}
