package kd.ebg.aqap.formplugin.pojo.bizinfo;

import java.util.List;

/**
 * 银行版本（框架元数据 eb_frameworkInfos 中 bankVersions 的一项）：前置机参数与业务配置；按排序号、版本号排序
 */
public class BankVersionInfo implements Comparable<BankVersionInfo> {

    private String bankVersionID;
    private String bankVersionName;
    private String bankVersionDescription;
    private String bankName;
    private String version;
    private int sortNum;
    private List<BankLoginInfo> logins;
    private PropertyConfigInfo propertyConfigInfo;

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getBankVersionName() {
        return bankVersionName;
    }

    public void setBankVersionName(String bankVersionName) {
        this.bankVersionName = bankVersionName;
    }

    public String getBankVersionDescription() {
        return bankVersionDescription;
    }

    public void setBankVersionDescription(String bankVersionDescription) {
        this.bankVersionDescription = bankVersionDescription;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getSortNum() {
        return sortNum;
    }

    public void setSortNum(int sortNum) {
        this.sortNum = sortNum;
    }

    public List<BankLoginInfo> getLogins() {
        return logins;
    }

    public void setLogins(List<BankLoginInfo> logins) {
        this.logins = logins;
    }

    public PropertyConfigInfo getPropertyConfigInfo() {
        return propertyConfigInfo;
    }

    public void setPropertyConfigInfo(PropertyConfigInfo propertyConfigInfo) {
        this.propertyConfigInfo = propertyConfigInfo;
    }

    @Override
    public int compareTo(BankVersionInfo other) {
        int bySort = Integer.compare(sortNum, other.sortNum);
        return bySort != 0 ? bySort : String.valueOf(bankVersionID).compareTo(String.valueOf(other.bankVersionID));
    }
}
