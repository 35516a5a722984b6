/*
 * Response body pairing a bankVersionID and bankVersionName with a list of BankLoginConfigVo
 * entries. The ID field name matches BankLoginConfigRequestBody, but nothing here checks that the
 * two hold the same value.
 */
package kd.ebg.aqap.common.entity.biz.bankloginconfig;

import java.io.Serializable;
import java.util.List;

public class BankLoginConfigResponseBody implements Serializable {
    private String bankVersionID;
    private String bankVersionName;
    /**
     * List stored and returned by reference; null if never set.
     */
    private List<BankLoginConfigVo> configs;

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

    public List<BankLoginConfigVo> getConfigs() {
        return configs;
    }

    public void setConfigs(List<BankLoginConfigVo> configs) {
        this.configs = configs;
    }
}
