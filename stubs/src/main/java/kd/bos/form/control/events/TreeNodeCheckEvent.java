package kd.bos.form.control.events;

import java.util.EventObject;

/** Stand-in for the form platform's event of tree nodes the user checked; its source is the tree. */
public class TreeNodeCheckEvent extends EventObject {
    private final Object nodeId;

    public TreeNodeCheckEvent(Object source, Object nodeId) {
        super(source);
        this.nodeId = nodeId;
    }

    public Object getNodeId() {
        return nodeId;
    }
}
