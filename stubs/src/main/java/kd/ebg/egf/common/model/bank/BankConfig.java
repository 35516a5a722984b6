// Stand-in for the EBG framework's (kd.ebg.egf) bank-level configuration item of a bank version.
package kd.ebg.egf.common.model.bank;

import java.io.Serializable;

public class BankConfig implements Serializable {

    private BankConfigKey key = new BankConfigKey();
    private String bankConfigName;
    private String bankConfigValue;
    private String inputType;

    public BankConfigKey getKey() { return key; }
    public void setKey(BankConfigKey key) { this.key = key; }
    public String getBankConfigName() { return bankConfigName; }
    public void setBankConfigName(String bankConfigName) { this.bankConfigName = bankConfigName; }
    public String getBankConfigValue() { return bankConfigValue; }
    public void setBankConfigValue(String bankConfigValue) { this.bankConfigValue = bankConfigValue; }
    public String getInputType() { return inputType; }
    public void setInputType(String inputType) { this.inputType = inputType; }
}
