// Stand-in for the Cosmic platform's transaction handle (kd.bos): a no-op, as the in-memory ORM store has no transactions.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    public void markRollback() {
    }

    @Override
    public void close() {
    }
}
