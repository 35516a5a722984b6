/*
 * Root object of the framework metadata, holding lists of bank versions, banks, scheduled jobs and
 * shared configuration groups.
 */
package kd.ebg.aqap.formplugin.pojo.bizinfo;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 框架元数据 eb_frameworkInfos 的根：银行版本、银行、调度任务与公共配置
 */
@Getter
@Setter
public class ServiceInfo {

    private List<BankVersionInfo> bankVersions;
    private List<BankInfo> banks;
    private List<EBJobBean> jobBeans;
    private List<PropertyConfigInfo> propertyConfigs;
}
