package kd.wtc.wtbd.common.shiftmode;

import java.util.List;

/**
 * The cells selected in the shift mode grid, as its "select" event sends them ({"selected":[0,3]}).
 */
public class ShiftModeTableSelectedIndexes {
    private List<Integer> selected;

    public List<Integer> getSelected() {
        return selected;
    }

    public void setSelected(List<Integer> selected) {
        this.selected = selected;
    }

    /**
     * Null and an empty list both mean nothing is selected; check this before reading
     * getSelected().
     */
    public boolean isEmpty() {
        return selected == null || selected.isEmpty();
    }
}
