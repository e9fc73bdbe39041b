package kd.wtc.wtbd.common.entity.workschedule;

import java.util.ArrayList;
import java.util.List;

/** The cells selected in the schedule calendar: their dates as "yyyy-MM-dd". */
public class TableSelectedIndexes {
    /**
     * Starts empty. The setter keeps the list it is given, so it is null only if null is passed.
     */
    private List<String> selected = new ArrayList<>();

    public List<String> getSelected() {
        return selected;
    }

    public void setSelected(List<String> selected) {
        this.selected = selected;
    }
}
