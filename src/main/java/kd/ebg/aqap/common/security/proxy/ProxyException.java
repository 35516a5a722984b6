/*
 * Unchecked exception with a message and cause, thrown when signing fails.
 */
package kd.ebg.aqap.common.security.proxy;

public class ProxyException extends RuntimeException {

    public ProxyException(String message, Throwable cause) {
        super(message, cause);
    }
}
