package kd.bos.bill;

/** Stand-in for the form platform's form status. */
public enum OperationStatus {
    ADDNEW, EDIT, VIEW;

    /** The status code (ADDNEW, EDIT and VIEW have the same codes in both status kinds). */
    public int getValue() {
        return ordinal();
    }
}
