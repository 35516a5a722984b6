// Stand-in for the EBG framework's (kd.ebg.egf) serial number handed out to a bank version for a tenant (row of aqap_bank_serial_no).
package kd.ebg.egf.common.model.bank;

import java.io.Serializable;

public class BankSerialNo implements Serializable {

    private String number;
    private String customId;
    private String bankVersionId;

    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getCustomId() { return customId; }
    public void setCustomId(String customId) { this.customId = customId; }
    public String getBankVersionId() { return bankVersionId; }
    public void setBankVersionId(String bankVersionId) { this.bankVersionId = bankVersionId; }
}
