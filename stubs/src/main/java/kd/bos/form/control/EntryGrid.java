package kd.bos.form.control;

import java.util.Arrays;

import kd.bos.stub.Out;

/** Stand-in for the form platform's entry grid: the rows the user selected and the rows locked. */
public class EntryGrid extends Control {
    private int[] selectRows = new int[0];

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    /** The user selects these rows. */
    public void setSelectRows(int[] rows) {
        selectRows = rows.clone();
    }

    public void setRowLock(boolean lock, int[] rows) {
        Out.add("rows " + (lock ? "locked" : "unlocked") + " " + getKey() + ": " + Arrays.toString(rows));
    }

    /** The grid's state on the page: its focus row (the model's current row) and selected rows. */
    public EntryState getEntryState() {
        return new EntryState(getView().getModel().getEntryCurrentRowIndex(getKey()), getSelectRows());
    }
}
