package kd.bos.form.events;

import java.util.EventObject;

/** Stand-in for the form platform's event before an operation runs; its source is the FormOperate. */
public class BeforeDoOperationEventArgs extends EventObject {
    private boolean cancel;

    public BeforeDoOperationEventArgs(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    private String cancelMessage;

    public String getCancelMessage() {
        return cancelMessage;
    }

    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }

    /** The list rows the operation is to work on (they become the list's selection). */
    public void setListSelectedData(kd.bos.entity.datamodel.ListSelectedRowCollection rows) {
        kd.bos.entity.datamodel.ListSelectedRowCollection selected = ((kd.bos.form.operate.FormOperate) getSource())
            .getListSelectedData();
        if (selected != rows) {
            selected.clear();
            selected.addAll(rows);
        }
    }
}
