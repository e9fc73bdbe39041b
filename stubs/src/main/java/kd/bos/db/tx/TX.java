package kd.bos.db.tx;

/** Stand-in for the platform's transactions: a new handle over the in-memory store. */
public class TX {
    public static TXHandle required() {
        return new TXHandle();
    }
}
