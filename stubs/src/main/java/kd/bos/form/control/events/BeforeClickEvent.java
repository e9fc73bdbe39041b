package kd.bos.form.control.events;

import java.util.EventObject;

/** Stand-in for the form platform's event before a control's click; its source is the control. */
public class BeforeClickEvent extends EventObject {
    private boolean cancel;

    public BeforeClickEvent(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
