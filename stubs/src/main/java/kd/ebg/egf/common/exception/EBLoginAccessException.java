// Stand-in for the EBG framework's (kd.ebg.egf) failure to get access to a bank front-end machine (no free lease).
package kd.ebg.egf.common.exception;

public class EBLoginAccessException extends EBBizException {

    public EBLoginAccessException(String message) {
        super("loginAccessException", message, null);
    }
}
