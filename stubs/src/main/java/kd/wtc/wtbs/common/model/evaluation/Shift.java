package kd.wtc.wtbs.common.model.evaluation;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Working replacement of the maker's shift model: one version of a shift with its valid range and its
 * work time (seconds from the day's start; the end may run past midnight, beyond 86400).
 */
public class Shift {
    private long id;
    private String name;
    private String number;
    private boolean off;
    private Date bsed;
    private Date bsled;
    private int lastShiftStartDate;
    private int lastShiftEndDate;

    public Shift(long id, String name, String number, boolean off, Date bsed, Date bsled, int start, int end) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.off = off;
        this.bsed = bsed;
        this.bsled = bsled;
        this.lastShiftStartDate = start;
        this.lastShiftEndDate = end;
    }

    /** A shift known by its id and number only. */
    public Shift(long id, String number) {
        this(id, null, number, false, null, null, 0, 0);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public boolean isOff() {
        return off;
    }

    public Date getBsed() {
        return bsed;
    }

    public Date getBsled() {
        return bsled;
    }

    public int getLastShiftStartDate() {
        return lastShiftStartDate;
    }

    public int getLastShiftEndDate() {
        return lastShiftEndDate;
    }

    /** The work periods: one, from the start to the end (none for an off shift). */
    public List<Map<String, Integer>> getShiftDetailList() {
        List<Map<String, Integer>> periods = new ArrayList<>();
        if (!off) {
            Map<String, Integer> period = new LinkedHashMap<>();
            period.put("start", lastShiftStartDate);
            period.put("end", lastShiftEndDate);
            periods.add(period);
        }
        return periods;
    }
}
