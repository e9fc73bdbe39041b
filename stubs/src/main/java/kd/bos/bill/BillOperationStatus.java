package kd.bos.bill;

/** Stand-in for the form platform's bill status. */
public enum BillOperationStatus {
    ADDNEW, EDIT, VIEW, AUDIT, SUBMIT;

    /** The status code (ADDNEW, EDIT and VIEW have the same codes in both status kinds). */
    public int getValue() {
        return ordinal();
    }
}
