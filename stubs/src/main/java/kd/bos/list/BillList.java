package kd.bos.list;

import kd.bos.form.control.Control;
import kd.bos.mvc.list.ListView;
import kd.bos.stub.Out;

/** Stand-in for the form platform's list control: reloads the rows of the list it sits on. */
public class BillList extends Control {
    public void refresh() {
        if (getView() instanceof ListView) {
            ((ListView) getView()).refresh();
        }
        Out.add("list refreshed: " + getKey());
    }

    public void clearSelection() {
        if (getView() instanceof ListView) {
            ((ListView) getView()).getSelectedRows().clear();
        }
        Out.add("list selection cleared: " + getKey());
    }
}
