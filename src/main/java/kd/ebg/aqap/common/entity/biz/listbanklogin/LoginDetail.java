package kd.ebg.aqap.common.entity.biz.listbanklogin;

import java.io.Serializable;
import java.util.List;
import kd.ebg.aqap.common.entity.biz.BankAccType;

/**
 * Describes one login entry: its ID, the bank version it belongs to (by ID and by name), the
 * bank's full and short names, a free-text description and the account types it offers. Every
 * field is a plain string or a list with a getter and a setter. No value is validated or derived,
 * so any field may be null, and the version ID and version name are never checked against each
 * other.
 */
public class LoginDetail implements Serializable {
    private String loginID;
    private String bankVersionID;
    private String bankVersionName;
    private String bankName;
    private String bankShortName;
    private String description;
    /**
     * This list is held and returned by reference, so a caller that edits the returned list
     * changes this entry directly.
     */
    private List<BankAccType> bankAccTypes;

    public String getLoginID() {
        return loginID;
    }

    public void setLoginID(String loginID) {
        this.loginID = loginID;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getBankVersionName() {
        return bankVersionName;
    }

    public void setBankVersionName(String bankVersionName) {
        this.bankVersionName = bankVersionName;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankShortName() {
        return bankShortName;
    }

    public void setBankShortName(String bankShortName) {
        this.bankShortName = bankShortName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<BankAccType> getBankAccTypes() {
        return bankAccTypes;
    }

    public void setBankAccTypes(List<BankAccType> bankAccTypes) {
        this.bankAccTypes = bankAccTypes;
    }
}
