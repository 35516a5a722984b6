// Stand-in for the EBG framework's (kd.ebg.egf) link of an exclusive bank login to the master login it serves for one business type.
package kd.ebg.egf.common.model.bank.login;

import java.io.Serializable;

public class BankLoginRel implements Serializable {

    private String masterNumber;
    private String configType;
    private String exclusiveNumber;

    public String getMasterNumber() { return masterNumber; }
    public void setMasterNumber(String masterNumber) { this.masterNumber = masterNumber; }
    public String getConfigType() { return configType; }
    public void setConfigType(String configType) { this.configType = configType; }
    public String getExclusiveNumber() { return exclusiveNumber; }
    public void setExclusiveNumber(String exclusiveNumber) { this.exclusiveNumber = exclusiveNumber; }
}
