package kd.bos.list;

import kd.bos.form.control.Control;
import kd.bos.stub.Out;

/** Stand-in for the form platform's bill list control of a list form. */
public class BillList extends Control {
    public void clearSelection() {
        Out.add("list " + getKey() + " selection cleared");
    }

    public void refresh() {
        Out.add("list " + getKey() + " refreshed");
    }
}
