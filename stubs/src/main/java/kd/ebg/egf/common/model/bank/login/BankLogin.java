// Stand-in for the EBG framework's (kd.ebg.egf) bank login (front machine), a row of aqap_bank_login.
package kd.ebg.egf.common.model.bank.login;

import java.io.Serializable;

public class BankLogin implements Serializable {

    private BankLoginKey key = new BankLoginKey();
    private String bankVersionId;
    private String bankVersionName;
    private String bankName;
    private String bankLoginName;
    /** "1" in use, "0" (logically) deleted. */
    private String enable;
    /** "0" master login, "1" exclusive login of a master. */
    private String configType;

    public BankLoginKey getKey() { return key; }
    public void setKey(BankLoginKey key) { this.key = key; }
    public String getBankVersionId() { return bankVersionId; }
    public void setBankVersionId(String bankVersionId) { this.bankVersionId = bankVersionId; }
    public String getBankVersionName() { return bankVersionName; }
    public void setBankVersionName(String bankVersionName) { this.bankVersionName = bankVersionName; }
    public String getBankName() { return bankName; }
    public void setBankName(String bankName) { this.bankName = bankName; }
    public String getBankLoginName() { return bankLoginName; }
    public void setBankLoginName(String bankLoginName) { this.bankLoginName = bankLoginName; }
    public String getEnable() { return enable; }
    public void setEnable(String enable) { this.enable = enable; }
    public String getConfigType() { return configType; }
    public void setConfigType(String configType) { this.configType = configType; }
}
