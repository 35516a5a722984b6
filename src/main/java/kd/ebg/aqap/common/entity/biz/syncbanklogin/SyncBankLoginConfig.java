/*
 * Serializable key-value pair for one bank configuration entry: a configuration id and its value,
 * both strings.
 */
package kd.ebg.aqap.common.entity.biz.syncbanklogin;

import java.io.Serializable;

public class SyncBankLoginConfig implements Serializable {
    private String bankConfigID;
    /**
     * The value is held as a string whatever kind of setting it represents.
     */
    private String bankConfigValue;

    public String getBankConfigID() {
        return bankConfigID;
    }

    public void setBankConfigID(String bankConfigID) {
        this.bankConfigID = bankConfigID;
    }

    public String getBankConfigValue() {
        return bankConfigValue;
    }

    public void setBankConfigValue(String bankConfigValue) {
        this.bankConfigValue = bankConfigValue;
    }
}
