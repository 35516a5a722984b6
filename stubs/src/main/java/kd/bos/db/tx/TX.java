// Stand-in for the Cosmic platform's transaction scopes (kd.bos). The in-memory ORM store has no transactions: every
// scope is a no-op handle, saves take effect at once and markRollback() undoes nothing.
package kd.bos.db.tx;

public class TX {

    public static TXHandle required() {
        return new TXHandle();
    }

    public static TXHandle requiresNew() {
        return new TXHandle();
    }

    public static TXHandle notSupported() {
        return new TXHandle();
    }
}
