// Stand-in for the EBG framework's (kd.ebg.egf) exception factory; callers write "throw EBExceiptionUtil.x(...)".
package kd.ebg.egf.common.exception;

public class EBExceiptionUtil {

    public static EBServiceException serviceException(String message) {
        return new EBServiceException(message);
    }

    public static EBServiceException serviceException(Throwable t) {
        return t instanceof EBServiceException ? (EBServiceException) t : new EBServiceException(t);
    }

    public static EBServiceException serviceException(String message, Throwable t) {
        return new EBServiceException(message, t);
    }

    public static EBServiceException serviceException(String errorCode, String message) {
        return new EBServiceException(errorCode, message, null);
    }

    public static EBPreCheckException preCheckException(String message) {
        return new EBPreCheckException(message);
    }

    public static EBPreCheckException preCheckException(Throwable t) {
        return new EBPreCheckException(t.getMessage(), t);
    }

    public static EBPreCheckException preCheckException(String message, Throwable t) {
        return new EBPreCheckException(message, t);
    }

    public static EBPreCheckException preCheckException(String errorCode, String message) {
        EBPreCheckException e = new EBPreCheckException(message);
        e.setErrorCode(errorCode);
        return e;
    }

    public static EBDuplicateException duplicateException(String message) {
        return new EBDuplicateException(message, null);
    }

    public static EBDuplicateException duplicateException(String message, Throwable t) {
        return new EBDuplicateException(message, t);
    }

    public static EBServiceException payFailException(String message) {
        return payFailException(message, null);
    }

    public static EBServiceException payFailException(String message, Throwable t) {
        return new EBServiceException("payFailException", message, t);
    }

    public static EBServiceException connectionException(String message) {
        return connectionException(message, null);
    }

    public static EBServiceException connectionException(String message, Throwable t) {
        return new EBServiceException("ConnectionException", message, t);
    }

    public static EBDbSaveException dbSaveException(String message, Throwable t) {
        return new EBDbSaveException(message, t);
    }

    public static String stackTrace(StackTraceElement[] elements) {
        StringBuilder sb = new StringBuilder();
        if (elements != null) {
            for (StackTraceElement e : elements) {
                sb.append(e).append('\n');
            }
        }
        return sb.toString();
    }
}
