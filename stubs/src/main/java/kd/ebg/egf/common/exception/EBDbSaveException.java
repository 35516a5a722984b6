// Stand-in for the EBG framework's (kd.ebg.egf) database-save failure.
package kd.ebg.egf.common.exception;

public class EBDbSaveException extends EBBizException {

    public EBDbSaveException(String message, Throwable cause) {
        super("dbSaveException", message, cause);
    }
}
