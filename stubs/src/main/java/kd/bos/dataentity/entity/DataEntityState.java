package kd.bos.dataentity.entity;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for the form platform's change state of a data row: which properties count as changed. */
public class DataEntityState {
    private final Set<Integer> unchanged = new HashSet<>();

    public void setBizChanged(int ordinal, boolean changed) {
        if (changed) {
            unchanged.remove(ordinal);
        } else {
            unchanged.add(ordinal);
        }
    }

    private final Set<Integer> changed = new HashSet<>();

    /** The data model marks a property whose value changed. */
    public void markChanged(int ordinal) {
        changed.add(ordinal);
        unchanged.remove(ordinal);
    }

    /** Whether the property changed since the data was loaded or last marked unchanged. */
    public boolean isBizChanged(int ordinal) {
        return changed.contains(ordinal) && !unchanged.contains(ordinal);
    }

    public void resetChanged() {
        changed.clear();
        unchanged.clear();
    }
}
