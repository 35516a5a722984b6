/*
 * Serializable body of an apply request. It names the bank version, customer, account number,
 * account name and currency, and adds enterprise code, function key, uscCode and a repeat apply
 * flag. All fields are plain strings except the flag, and the class has no logic beyond getters
 * and setters.
 */
package kd.ebg.aqap.common.entity.biz.apply;

import java.io.Serializable;

public class ApplyRequestBody implements Serializable {
    private String bankVersionID;
    private String customID;
    private String accNo;
    private String accName;
    private String currency;
    private String enterpriseCode;
    private String funKey;
    private String uscCode;
    /**
     * A primitive boolean, so an unset flag reads false. Its getter uses the get prefix rather
     * than is.
     */
    private boolean repeatApply;

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getAccName() {
        return accName;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getEnterpriseCode() {
        return enterpriseCode;
    }

    public void setEnterpriseCode(String enterpriseCode) {
        this.enterpriseCode = enterpriseCode;
    }

    public String getFunKey() {
        return funKey;
    }

    public void setFunKey(String funKey) {
        this.funKey = funKey;
    }

    public String getUscCode() {
        return uscCode;
    }

    public void setUscCode(String uscCode) {
        this.uscCode = uscCode;
    }

    public boolean getRepeatApply() {
        return repeatApply;
    }

    public void setRepeatApply(boolean repeatApply) {
        this.repeatApply = repeatApply;
    }
}
