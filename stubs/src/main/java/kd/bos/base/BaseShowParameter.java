package kd.bos.base;

import kd.bos.bill.BillOperationStatus;
import kd.bos.form.FormShowParameter;

/** Stand-in for the form platform's parameters of a base-data or bill form to show: its bill status. */
public abstract class BaseShowParameter extends FormShowParameter {
    public abstract BillOperationStatus getBillStatus();
}
