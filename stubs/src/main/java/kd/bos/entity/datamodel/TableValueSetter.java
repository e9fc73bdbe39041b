package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the form platform's batch of entry rows to create: field values by row index. */
public class TableValueSetter {
    private final List<Map<String, Object>> rows = new ArrayList<>();
    private int added;

    /** Adds a row, unless a value was already set at a row index past those added; values go by row index. */
    public TableValueSetter addRow() {
        added++;
        while (rows.size() < added) {
            rows.add(new LinkedHashMap<>());
        }
        return this;
    }

    /** Sets a field of a row; a row index past the rows added so far adds the rows up to it. */
    public TableValueSetter set(String field, Object value, int row) {
        while (rows.size() <= row) {
            rows.add(new LinkedHashMap<>());
        }
        rows.get(row).put(field, value);
        return this;
    }

    public List<Map<String, Object>> getRows() {
        return rows;
    }
}
