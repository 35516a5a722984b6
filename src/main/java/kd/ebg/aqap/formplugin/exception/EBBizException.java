/*
 * Business exception for form plugins that passes null as the superclass's first argument.
 */
package kd.ebg.aqap.formplugin.exception;

/**
 * 页面插件的业务异常
 */
public class EBBizException extends kd.ebg.egf.common.exception.EBBizException {

    public EBBizException(String message) {
        super(null, message, null);
    }

    public EBBizException(Throwable cause) {
        // A null cause gives a null message instead of throwing.
        super(null, cause == null ? null : cause.getMessage(), cause);
    }
}
