package kd.ebg.aqap.common.entity.biz.param;

import java.io.Serializable;

/**
 * Parameter request input: a single bank version name string. It is not checked and stays null
 * until set.
 */
public class ParamRequestBody implements Serializable {
    private String bankVersionName;

    public String getBankVersionName() {
        return bankVersionName;
    }

    public void setBankVersionName(String bankVersionName) {
        this.bankVersionName = bankVersionName;
    }
}
