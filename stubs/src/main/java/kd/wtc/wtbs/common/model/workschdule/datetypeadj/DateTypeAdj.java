package kd.wtc.wtbs.common.model.workschdule.datetypeadj;

import java.util.ArrayList;
import java.util.List;

/**
 * Working replacement of the maker's date-type adjustment: its rules, each turning a date type on a
 * weekday (0 = any) into another date type and that type's date property.
 */
public class DateTypeAdj {
    private final long id;
    private final List<long[]> rules = new ArrayList<>();

    public DateTypeAdj(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    /** Adds a rule: {weekday, from date type, to date type, to date property}. */
    public void addRule(int weekday, long fromDateType, long toDateType, long toDateProperty) {
        rules.add(new long[] {weekday, fromDateType, toDateType, toDateProperty});
    }

    /** The rules as {weekday, from date type, to date type, to date property}. */
    public List<long[]> getRules() {
        return rules;
    }
}
