package kd.bos.basedataref;

/** Stand-in for the form platform's result of a base-data reference check: whether the row is referenced. */
public class BaseDataCheckRefrenceResult {
    private final boolean refence;

    public BaseDataCheckRefrenceResult(boolean refence) {
        this.refence = refence;
    }

    public boolean isRefence() {
        return refence;
    }
}
