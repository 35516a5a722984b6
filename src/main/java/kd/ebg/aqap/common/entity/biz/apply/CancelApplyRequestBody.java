/*
 * Body for CancelApplyRequest holding two Strings, accNo and funKey, both stored as given and null
 * until set.
 */
package kd.ebg.aqap.common.entity.biz.apply;

import java.io.Serializable;

public class CancelApplyRequestBody implements Serializable {
    private String accNo;
    private String funKey;

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getFunKey() {
        return funKey;
    }

    public void setFunKey(String funKey) {
        this.funKey = funKey;
    }
}
