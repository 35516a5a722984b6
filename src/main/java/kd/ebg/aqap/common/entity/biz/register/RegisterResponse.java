/*
 * Response with no body, only an error code and an error message string on top of the EBResponse
 * fields; both stay null until set.
 */
package kd.ebg.aqap.common.entity.biz.register;

import kd.ebg.egf.common.entity.base.EBResponse;

public class RegisterResponse extends EBResponse {
    private String errorCode;
    private String errorMsg;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
