package kd.bos.form.control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

import kd.bos.stub.Out;

/** Stand-in for the form platform's entry grid: the rows the user selected and the rows locked; who hears its hyperlink clicks. */
public class EntryGrid extends Control {
    private int[] selectRows = new int[0];

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    /** The user selects these rows. */
    public void setSelectRows(int[] rows) {
        selectRows = rows.clone();
    }

    /**
     * Only prints here, unlike the platform's grid, which locks those rows against editing.
     */
    public void setRowLock(boolean lock, int[] rows) {
        Out.add("rows " + (lock ? "locked" : "unlocked") + " " + getKey() + ": " + Arrays.toString(rows));
    }

    /** The grid's state on the page: its focus row (the model's current row) and selected rows. */
    public EntryState getEntryState() {
        return new EntryState(getView().getModel().getEntryCurrentRowIndex(getKey()), getSelectRows());
    }

    private final List<HyperLinkClickListener> hyperListeners = new ArrayList<>();

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperListeners.add(listener);
    }

    /** The user clicks the hyperlink cell of that field and row. */
    public void hyperLinkClick(String fieldName, int rowIndex) {
        HyperLinkClickEvent e = new HyperLinkClickEvent(this, fieldName, rowIndex);
        for (HyperLinkClickListener listener : new ArrayList<>(hyperListeners)) {
            listener.hyperLinkClick(e);
        }
    }
}
