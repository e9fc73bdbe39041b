package kd.bos.form.events;

import kd.bos.entity.datamodel.ListSelectedRow;

/** Stand-in for the form platform's event of a hyperlink clicked in a list: the row clicked. */
public class BillListHyperLinkClickEvent extends HyperLinkClickEvent {
    private final ListSelectedRow currentRow;

    public BillListHyperLinkClickEvent(Object source, String fieldName, int rowIndex, ListSelectedRow currentRow) {
        super(source, fieldName, rowIndex);
        this.currentRow = currentRow;
    }

    public ListSelectedRow getCurrentRow() {
        return currentRow;
    }
}
