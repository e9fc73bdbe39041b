package kd.bos.form;

/** Stand-in for the form platform's answer to a message box. */
public enum MessageBoxResult {
    Yes, No, Cancel, OK;

    public int getValue() {
        return ordinal();
    }
}
