package kd.bos.form;

/** Stand-in for the form platform's answer to a message box. */
public enum MessageBoxResult {
    Yes, No, Cancel, OK;

    /** The answer's code, as the message box's button names are keyed. */
    public int getValue() {
        return ordinal();
    }
}
