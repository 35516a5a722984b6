/*
 * Request body carrying a single bankVersionID string, stored as given and null until set.
 */
package kd.ebg.aqap.common.entity.biz.bankloginconfig;

import java.io.Serializable;

public class BankLoginConfigRequestBody implements Serializable {
    private String bankVersionID;

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }
}
