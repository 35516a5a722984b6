// Stand-in for the EBG framework's (kd.ebg.egf) stages of a bank call, stored as EBContext's process flag
// (the same numbers as AbstractImpl's PROCESS_* constants): pack, connect, send/receive, parse.
package kd.ebg.egf.common.exception;

public enum EBExceptionEnum {

    PACK_EXCEPTION(1), CONNECTION_EXCEPTION(2), CONNECTED_EXCEPTION(3), PARSE_EXCEPTION(4),
    LOGIN_PACK_EXCEPTION(11), LOGIN_CONNECTION_EXCEPTION(12), LOGIN_CONNECTED_EXCEPTION(13), LOGIN_PARSE_EXCEPTION(14),
    SIGN_PACK_EXCEPTION(21), SIGN_CONNECTION_EXCEPTION(22), SIGN_CONNECTED_EXCEPTION(23), SIGN_PARSE_EXCEPTION(24),
    PROXY_PACK_EXCEPTION(31), PROXY_CONNECTION_EXCEPTION(32), PROXY_CONNECTED_EXCEPTION(33), PROXY_PARSE_EXCEPTION(34);

    private final int id;

    EBExceptionEnum(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** Whether a job that failed at this stage failed while connecting, so nothing reached the bank. */
    public static boolean isConnectionException(int processFlag) {
        return processFlag % 10 == 2;
    }
}
