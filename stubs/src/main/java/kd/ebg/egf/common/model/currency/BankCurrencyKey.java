// Stand-in for the EBG framework's (kd.ebg.egf) key of a bank currency (bank version + ISO code; customID as callers set it).
package kd.ebg.egf.common.model.currency;

import java.io.Serializable;

public class BankCurrencyKey implements Serializable {

    private String bankVersionId;
    private String isoCode;
    private String customID;

    public String getBankVersionId() { return bankVersionId; }
    public void setBankVersionId(String bankVersionId) { this.bankVersionId = bankVersionId; }
    public String getIsoCode() { return isoCode; }
    public void setIsoCode(String isoCode) { this.isoCode = isoCode; }
    public String getCustomID() { return customID; }
    public void setCustomID(String customID) { this.customID = customID; }
}
