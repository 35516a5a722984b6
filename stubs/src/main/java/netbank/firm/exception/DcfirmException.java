// Stand-in for the CIB file-transfer SDK's (netbank.firm) exception: an error code and its message.
package netbank.firm.exception;

public class DcfirmException extends Exception {

    private final String code;

    public DcfirmException(String code, String message) {
        super("[" + code + "] " + message);
        this.code = code;
    }

    public DcfirmException(ExceptionCode code, Throwable cause) {
        super("[" + code.getCode() + "] " + code.getMessage(), cause);
        this.code = code.getCode();
    }

    public DcfirmException(ExceptionCode code) {
        this(code.getCode(), code.getMessage());
    }

    public String getCode() {
        return code;
    }
}
