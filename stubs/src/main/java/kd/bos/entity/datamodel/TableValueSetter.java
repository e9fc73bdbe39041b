package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the form platform's batch of entry-row values: rows of field values, by row index. */
public class TableValueSetter {
    private String[] fields;
    private final List<Map<String, Object>> rows = new ArrayList<>();
    private int added;

    public TableValueSetter(String... fields) {
        this.fields = fields;
    }

    /**
     * Adds a row holding the values of the declared fields, in order; a row that set already reached (a
     * value set at a row index past those added) is not added again.
     */
    public TableValueSetter addRow(Object... values) {
        added++;
        while (rows.size() < added) {
            rows.add(new LinkedHashMap<>());
        }
        Map<String, Object> row = rows.get(added - 1);
        for (int i = 0; values != null && i < values.length && i < fields.length; i++) {
            row.put(fields[i], values[i]);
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

    /** Declares one more field with its values for the first rows. */
    public void addField(String field, Object... values) {
        addField(field);
        for (int i = 0; i < values.length; i++) {
            set(field, values[i], i);
        }
    }
}
