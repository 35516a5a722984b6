// Stand-in for the Cosmic platform's filter comparison operators (kd.bos); only the members AQAP calls.
package kd.bos.orm.query;

public final class QCP {

    public static final String equals = "=";
    public static final String not_equals = "!=";
    public static final String in = "in";
    public static final String large_than = ">";
    public static final String less_than = "<";

    private QCP() {
    }
}
