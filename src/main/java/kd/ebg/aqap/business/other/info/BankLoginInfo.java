/*
 * Plain bean for one front-end machine entry in the framework info: its config ID, config name and
 * type. All three are strings, and none is validated.
 */
package kd.ebg.aqap.business.other.info;

/**
 * 前置机配置项（框架信息 eb_frameworkInfos 中的 logins）
 */
public class BankLoginInfo {
    private String bankConfigId;
    private String bankConfigName;
    private String type;

    public String getBankConfigId() {
        return bankConfigId;
    }

    public void setBankConfigId(String bankConfigId) {
        this.bankConfigId = bankConfigId;
    }

    public String getBankConfigName() {
        return bankConfigName;
    }

    public void setBankConfigName(String bankConfigName) {
        this.bankConfigName = bankConfigName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
