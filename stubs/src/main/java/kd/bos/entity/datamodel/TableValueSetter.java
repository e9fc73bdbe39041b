package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the form platform's batch of entry-row values: rows of field values, by row index. */
public class TableValueSetter {
    private String[] fields;
    private final List<Map<String, Object>> rows = new ArrayList<>();

    public TableValueSetter(String... fields) {
        this.fields = fields;
    }

    /** Adds a row holding the values of the declared fields, in order. */
    public TableValueSetter addRow(Object... values) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; values != null && i < values.length && i < fields.length; i++) {
            row.put(fields[i], values[i]);
        }
        rows.add(row);
        return this;
    }

    public void set(String field, Object value, int row) {
        while (rows.size() <= row) {
            rows.add(new LinkedHashMap<>());
        }
        rows.get(row).put(field, value);
    }

    public int getCount() {
        return rows.size();
    }

    public Map<String, Object> getRow(int row) {
        return rows.get(row);
    }

    /** Declares one more field, after those given. */
    public void addField(String field) {
        fields = java.util.Arrays.copyOf(fields, fields.length + 1);
        fields[fields.length - 1] = field;
    }
}
