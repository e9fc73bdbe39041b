package kd.bos.form.control.events;

/** Stand-in for the form platform's event before a toolbar item's click. */
public class BeforeItemClickEvent extends BeforeClickEvent {
    private final String itemKey;
    private final String operationKey;

    public BeforeItemClickEvent(Object source, String itemKey, String operationKey) {
        super(source);
        this.itemKey = itemKey;
        this.operationKey = operationKey;
    }

    public String getItemKey() {
        return itemKey;
    }

    public String getOperationKey() {
        return operationKey;
    }
}
