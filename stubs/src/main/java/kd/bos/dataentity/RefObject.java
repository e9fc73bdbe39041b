package kd.bos.dataentity;

/** Stand-in for the form platform's reference holder of an out value (set by the callee). */
public class RefObject<T> {
    private T value;

    public void setValue(T value) {
        this.value = value;
    }
}
