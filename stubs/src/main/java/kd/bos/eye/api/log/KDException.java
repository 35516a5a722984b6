// Stand-in for the Cosmic platform's log-service exception (kd.bos.eye); only the members AQAP calls.
package kd.bos.eye.api.log;

public class KDException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public KDException(String message) {
        super(message);
    }

    public KDException(Throwable cause) {
        super(cause);
    }
}
