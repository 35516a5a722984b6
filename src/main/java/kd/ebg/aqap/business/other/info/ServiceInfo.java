/*
 * Root bean of the framework info, holding only the list of bank version entries; the list is null
 * until it is set.
 */
package kd.ebg.aqap.business.other.info;

import java.util.List;

/**
 * 框架信息 eb_frameworkInfos 的根对象
 */
public class ServiceInfo {
    private List<BankVersionInfo> bankVersions;

    public List<BankVersionInfo> getBankVersions() {
        return bankVersions;
    }

    public void setBankVersions(List<BankVersionInfo> bankVersions) {
        this.bankVersions = bankVersions;
    }
}
