/*
 * Serializable reply holding a bank login id and a bank login name, both plain strings that stay
 * null until their setters are called.
 */
package kd.ebg.aqap.common.entity.biz.syncbanklogin;

import java.io.Serializable;

public class SyncBankLoginResponseBody implements Serializable {
    private String bankLoginID;
    private String bankLoginName;

    public String getBankLoginID() {
        return bankLoginID;
    }

    public void setBankLoginID(String bankLoginID) {
        this.bankLoginID = bankLoginID;
    }

    public String getBankLoginName() {
        return bankLoginName;
    }

    public void setBankLoginName(String bankLoginName) {
        this.bankLoginName = bankLoginName;
    }
}
