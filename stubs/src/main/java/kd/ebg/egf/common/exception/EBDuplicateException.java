// Stand-in for the EBG framework's (kd.ebg.egf) duplicate-submission failure.
package kd.ebg.egf.common.exception;

public class EBDuplicateException extends EBBizException {

    public EBDuplicateException(String message, Throwable cause) {
        super("duplicateException", message, cause);
    }
}
