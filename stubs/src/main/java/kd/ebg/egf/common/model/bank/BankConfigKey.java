// Stand-in for the EBG framework's (kd.ebg.egf) key of a bank configuration item: bank version + config id.
package kd.ebg.egf.common.model.bank;

import java.io.Serializable;

public class BankConfigKey implements Serializable {

    private String bankVersionId;
    private String bankConfigId;

    public BankConfigKey() {
    }

    public BankConfigKey(String bankVersionId, String bankConfigId) {
        this.bankVersionId = bankVersionId;
        this.bankConfigId = bankConfigId;
    }

    public String getBankVersionId() { return bankVersionId; }
    public void setBankVersionId(String bankVersionId) { this.bankVersionId = bankVersionId; }
    public String getBankConfigId() { return bankConfigId; }
    public void setBankConfigId(String bankConfigId) { this.bankConfigId = bankConfigId; }
}
