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
}
