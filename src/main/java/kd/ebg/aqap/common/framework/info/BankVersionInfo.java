/*
 * Mutable data holder for one bank version: ID, names, version text, availability, sort position,
 * concurrency count, and the nested login fields, property configuration and business details.
 * Getters and setters do no checks, and lists are held by reference.
 */
package kd.ebg.aqap.common.framework.info;

import java.util.List;

public class BankVersionInfo {

    private String bankVersionID;
    private String bankVersionName;
    private String bankName;
    private String version;
    /**
     * Primitive flag, false until set.
     */
    private boolean available;
    /**
     * Primitive ints, 0 until set, so an unset value cannot be told apart from a real 0.
     */
    private int sortNum;
    private int concurrentCount;
    /**
     * Each entry describes one login configuration field.
     */
    private List<BankLoginInfo> logins;
    private PropertyConfigInfo propertyConfigInfo;
    /**
     * One entry per business interface, each listing the implementations this version provides.
     */
    private List<BizInfo> infoBizs;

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

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public int getSortNum() {
        return sortNum;
    }

    public void setSortNum(int sortNum) {
        this.sortNum = sortNum;
    }

    public int getConcurrentCount() {
        return concurrentCount;
    }

    public void setConcurrentCount(int concurrentCount) {
        this.concurrentCount = concurrentCount;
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

    public List<BizInfo> getInfoBizs() {
        return infoBizs;
    }

    public void setInfoBizs(List<BizInfo> infoBizs) {
        this.infoBizs = infoBizs;
    }
}
