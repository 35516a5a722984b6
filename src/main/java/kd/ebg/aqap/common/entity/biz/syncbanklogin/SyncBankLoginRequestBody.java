/*
 * Serializable sync request: an operation string, the bank version id and bank login id, and the
 * list of SyncBankLoginConfig entries for that login.
 */
package kd.ebg.aqap.common.entity.biz.syncbanklogin;

import java.io.Serializable;
import java.util.List;

public class SyncBankLoginRequestBody implements Serializable {
    /**
     * A free-form string; nothing here restricts it to a fixed set of operations.
     */
    private String operation;
    private String bankVersionID;
    private String bankLoginID;
    /**
     * Stored and returned by reference, and null until set.
     */
    private List<SyncBankLoginConfig> configs;

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getBankLoginID() {
        return bankLoginID;
    }

    public void setBankLoginID(String bankLoginID) {
        this.bankLoginID = bankLoginID;
    }

    public List<SyncBankLoginConfig> getConfigs() {
        return configs;
    }

    public void setConfigs(List<SyncBankLoginConfig> configs) {
        this.configs = configs;
    }
}
