// Stand-in for the EBG framework's (kd.ebg.egf) failure of a check made before the job runs.
package kd.ebg.egf.common.exception;

public class EBPreCheckException extends EBBizException {

    public EBPreCheckException(String message) {
        this(message, null);
    }

    public EBPreCheckException(String message, Throwable cause) {
        super(null, message, cause);
    }
}
