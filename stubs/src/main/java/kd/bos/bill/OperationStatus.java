package kd.bos.bill;

/** Stand-in for the form platform's form status. */
public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
