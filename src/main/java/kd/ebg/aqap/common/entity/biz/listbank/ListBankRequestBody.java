package kd.ebg.aqap.common.entity.biz.listbank;

import java.io.Serializable;

/**
 * Carries one bank version identifier, the only input of a list-bank request. It is not checked
 * and is null until set.
 */
public class ListBankRequestBody implements Serializable {
    private String bankVersionID;

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }
}
