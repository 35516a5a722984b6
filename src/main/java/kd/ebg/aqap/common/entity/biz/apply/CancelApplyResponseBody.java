/*
 * Outcome flag for CancelApplyResponse; being a primitive boolean, it reads false until
 * setSuccess(true) is called.
 */
package kd.ebg.aqap.common.entity.biz.apply;

import java.io.Serializable;

public class CancelApplyResponseBody implements Serializable {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
