package kd.ebg.aqap.common.quartz.bean;

/**
 * 调度任务信息（框架信息中的 jobBeans 列表元素）
 */
public class EBJobBean {
}
