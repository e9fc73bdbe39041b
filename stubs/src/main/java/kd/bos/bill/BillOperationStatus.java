package kd.bos.bill;

/** Stand-in for the form platform's bill status. */
public enum BillOperationStatus {
    ADDNEW, EDIT, VIEW, AUDIT, SUBMIT
}
