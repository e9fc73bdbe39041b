package kd.bos.list;

import kd.bos.form.control.Control;
import kd.bos.stub.Out;

/** Stand-in for the form platform's bill list control. */
public class BillList extends Control {
    public void refresh() {
        Out.add("list refreshed: " + getKey());
    }
}
