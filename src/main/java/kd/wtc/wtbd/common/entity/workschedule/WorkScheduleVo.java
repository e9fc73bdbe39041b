package kd.wtc.wtbd.common.entity.workschedule;

import java.util.ArrayList;
import java.util.List;

/** The data of the schedule calendar for one month ("yyyy-MM") and its cells; empty for no month. */
public class WorkScheduleVo {
    private String yearMonth;
    /**
     * Empty by default, so a month with no cells still sends a list.
     */
    private List<WorkScheduleNewEntryVo> entries = new ArrayList<>();

    public WorkScheduleVo() {
    }

    public WorkScheduleVo(String yearMonth, List<WorkScheduleNewEntryVo> entries) {
        this.yearMonth = yearMonth;
        // The list is kept as passed. There is no setter, so only its contents can change.
        this.entries = entries;
    }

    public String getYearMonth() {
        return yearMonth;
    }

    public List<WorkScheduleNewEntryVo> getEntries() {
        return entries;
    }
}
