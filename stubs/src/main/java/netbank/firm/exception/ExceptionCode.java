// Stand-in for the CIB file-transfer SDK's (netbank.firm) error codes, each with its text.
package netbank.firm.exception;

public enum ExceptionCode {
    B214("B214", "file transfer failed"),
    C001("C001", "cannot connect to the file server"),
    C002("C002", "file transfer interrupted"),
    C003("C003", "file refused by the file server"),
    C004("C004", "bad file transfer setting"),
    C005("C005", "not a file");

    private final String code;
    private final String message;

    ExceptionCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
