// Stand-in for the EBG framework's (kd.ebg.egf) business/service failure.
package kd.ebg.egf.common.exception;

public class EBServiceException extends EBBizException {

    public EBServiceException() {
        this((String) null);
    }

    public EBServiceException(String message) {
        this(message, null);
    }

    public EBServiceException(Throwable cause) {
        this(cause == null ? null : cause.getMessage(), cause);
    }

    public EBServiceException(String message, Throwable cause) {
        this("serviceException", message, cause);
    }

    public EBServiceException(String errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }
}
