package kd.bos.form.control;

/** Stand-in for the form platform's state of an entry grid on the page: its focus row and selected rows. */
public class EntryState {
    private final int focusRow;
    private final int[] selectedRows;

    public EntryState(int focusRow, int[] selectedRows) {
        this.focusRow = focusRow;
        this.selectedRows = selectedRows;
    }

    public int getFocusRow() {
        return focusRow;
    }

    public int[] getSelectedRows() {
        return selectedRows;
    }
}
