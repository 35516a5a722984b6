// Stand-in for the EBG framework's (kd.ebg.egf) key of a bank login (front machine): login number + tenant.
package kd.ebg.egf.common.model.bank.login;

import java.io.Serializable;

public class BankLoginKey implements Serializable {

    private String bankLoginId;
    private String customId;

    public BankLoginKey() {
    }

    public BankLoginKey(String bankLoginId, String customId) {
        this.bankLoginId = bankLoginId;
        this.customId = customId;
    }

    public String getBankLoginId() { return bankLoginId; }
    public void setBankLoginId(String bankLoginId) { this.bankLoginId = bankLoginId; }
    public String getCustomId() { return customId; }
    public void setCustomId(String customId) { this.customId = customId; }
}
