/*
 * Request body carrying one bankLoginID string, null until set.
 */
package kd.ebg.aqap.common.entity.biz.banklogindetail;

import java.io.Serializable;

public class BankLoginDetailRequestBody implements Serializable {
    private String bankLoginID;

    public String getBankLoginID() {
        return bankLoginID;
    }

    public void setBankLoginID(String bankLoginID) {
        this.bankLoginID = bankLoginID;
    }
}
