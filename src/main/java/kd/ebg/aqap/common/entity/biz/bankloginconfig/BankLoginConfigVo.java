/*
 * One configuration entry: an ID string, a display name string and a mustInput flag, each with
 * plain accessors.
 */
package kd.ebg.aqap.common.entity.biz.bankloginconfig;

import java.io.Serializable;

public class BankLoginConfigVo implements Serializable {
    private String bankConfigID;
    private String bankConfigName;
    /**
     * As a primitive boolean, mustInput reads false unless setMustInput(true) is called.
     */
    private boolean mustInput;

    public String getBankConfigID() {
        return bankConfigID;
    }

    public void setBankConfigID(String bankConfigID) {
        this.bankConfigID = bankConfigID;
    }

    public String getBankConfigName() {
        return bankConfigName;
    }

    public void setBankConfigName(String bankConfigName) {
        this.bankConfigName = bankConfigName;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
