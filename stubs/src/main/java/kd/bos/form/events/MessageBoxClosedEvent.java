package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.MessageBoxResult;

/** Stand-in for the form platform's event of an answered confirm. */
public class MessageBoxClosedEvent extends EventObject {
    private final String callBackId;
    private final MessageBoxResult result;

    public MessageBoxClosedEvent(Object source, String callBackId, MessageBoxResult result) {
        super(source);
        this.callBackId = callBackId;
        this.result = result;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public MessageBoxResult getResult() {
        return result;
    }

    /** The custom value the confirm was shown with. */
    public String getCustomVaule() {
        return getSource() instanceof kd.bos.mvc.base.BaseView ? ((kd.bos.mvc.base.BaseView) getSource()).getConfirmValue(callBackId)
            : null;
    }
}
