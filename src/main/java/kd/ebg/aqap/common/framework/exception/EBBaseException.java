/*
 * Unchecked exception that carries only a message, so callers need not declare or catch it.
 */
package kd.ebg.aqap.common.framework.exception;

/**
 * 网关业务分发异常（如未知的业务类型）
 */
public class EBBaseException extends RuntimeException {

    public EBBaseException(String message) {
        super(message);
    }
}
