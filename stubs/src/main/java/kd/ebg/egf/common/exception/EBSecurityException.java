// Stand-in for the EBG framework's (kd.ebg.egf) failed security check of a caller (tenant, signature, encryption).
package kd.ebg.egf.common.exception;

public class EBSecurityException extends EBBizException {

    public EBSecurityException(String message) {
        this(message, null);
    }

    public EBSecurityException(String message, Throwable cause) {
        super("securityException", message, cause);
    }
}
