package kd.ebg.aqap.formplugin.pojo.bizinfo;

import java.util.List;

/**
 * 框架元数据 eb_frameworkInfos 的根：银行版本、银行、调度任务与公共配置
 */
public class ServiceInfo {

    private List<BankVersionInfo> bankVersions;
    private List<BankInfo> banks;
    private List<EBJobBean> jobBeans;
    private List<PropertyConfigInfo> propertyConfigs;

    public List<BankVersionInfo> getBankVersions() {
        return bankVersions;
    }

    public void setBankVersions(List<BankVersionInfo> bankVersions) {
        this.bankVersions = bankVersions;
    }

    public List<BankInfo> getBanks() {
        return banks;
    }

    public void setBanks(List<BankInfo> banks) {
        this.banks = banks;
    }

    public List<EBJobBean> getJobBeans() {
        return jobBeans;
    }

    public void setJobBeans(List<EBJobBean> jobBeans) {
        this.jobBeans = jobBeans;
    }

    public List<PropertyConfigInfo> getPropertyConfigs() {
        return propertyConfigs;
    }

    public void setPropertyConfigs(List<PropertyConfigInfo> propertyConfigs) {
        this.propertyConfigs = propertyConfigs;
    }
}
