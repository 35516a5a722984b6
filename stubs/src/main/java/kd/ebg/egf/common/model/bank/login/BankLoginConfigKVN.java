// Stand-in for the EBG framework's (kd.ebg.egf) stored value of one bank-login parameter: config id, value, name.
package kd.ebg.egf.common.model.bank.login;

import java.io.Serializable;

public class BankLoginConfigKVN implements Serializable {

    private String bankConfigID;
    private String bankConfigValue;
    private String bankConfigName;

    public BankLoginConfigKVN() {
    }

    public BankLoginConfigKVN(String bankConfigID, String bankConfigValue, String bankConfigName) {
        this.bankConfigID = bankConfigID;
        this.bankConfigValue = bankConfigValue;
        this.bankConfigName = bankConfigName;
    }

    public String getBankConfigID() { return bankConfigID; }
    public void setBankConfigID(String bankConfigID) { this.bankConfigID = bankConfigID; }
    public String getBankConfigValue() { return bankConfigValue; }
    public void setBankConfigValue(String bankConfigValue) { this.bankConfigValue = bankConfigValue; }
    public String getBankConfigName() { return bankConfigName; }
    public void setBankConfigName(String bankConfigName) { this.bankConfigName = bankConfigName; }
}
