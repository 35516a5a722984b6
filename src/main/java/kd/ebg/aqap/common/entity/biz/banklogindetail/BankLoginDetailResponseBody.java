/*
 * Response body holding a bankLoginID and bankLoginName together with a list of BankLoginConfigKVN
 * entries. The ID field name matches BankLoginDetailRequestBody and ApplyResponseBody.
 */
package kd.ebg.aqap.common.entity.biz.banklogindetail;

import java.io.Serializable;
import java.util.List;
import kd.ebg.egf.common.model.bank.login.BankLoginConfigKVN;

public class BankLoginDetailResponseBody implements Serializable {
    private String bankLoginID;
    private String bankLoginName;
    /**
     * The list reference is stored and returned without copying, so edits made through getConfigs
     * change this object's contents.
     */
    private List<BankLoginConfigKVN> configs;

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

    public List<BankLoginConfigKVN> getConfigs() {
        return configs;
    }

    public void setConfigs(List<BankLoginConfigKVN> configs) {
        this.configs = configs;
    }
}
