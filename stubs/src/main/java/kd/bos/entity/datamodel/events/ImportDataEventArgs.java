package kd.bos.entity.datamodel.events;

import java.util.EventObject;
import java.util.Map;

/**
 * Stand-in for the form platform's event of one row being imported into a form: the row as given; a
 * plug-in that cancels it has the row skipped, with its message recorded on that row.
 */
public class ImportDataEventArgs extends EventObject {
    private final Map<String, Object> sourceData;
    private boolean cancel;
    private String cancelMessage;

    public ImportDataEventArgs(Object source, Map<String, Object> sourceData) {
        super(source);
        this.sourceData = sourceData;
    }

    public Map<String, Object> getSourceData() {
        return sourceData;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }
}
