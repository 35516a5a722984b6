// Stand-in for the EBG framework's (kd.ebg.egf) base of its unchecked exceptions: a message plus an error code.
package kd.ebg.egf.common.exception;

public class EBBizException extends RuntimeException {

    private String errorCode;

    public EBBizException(String errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
