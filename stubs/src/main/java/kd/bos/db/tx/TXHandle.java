package kd.bos.db.tx;

import kd.bos.stub.Store;

/**
 * Stand-in for the platform's transaction handle over the in-memory store: marked for rollback, its
 * close puts the store back as it was when the transaction began.
 */
public class TXHandle implements AutoCloseable {
    private final Object snapshot = Store.snapshot();
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    public boolean isRollback() {
        return rollback;
    }

    @Override
    public void close() {
        if (rollback) {
            Store.restore(snapshot);
        }
    }
}
