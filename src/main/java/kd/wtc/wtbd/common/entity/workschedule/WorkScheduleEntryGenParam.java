/*
 * Carries the inputs for generating a schedule's days. The base date, the generation range, the
 * time zone, calendar model and shift mode ids, and the holiday portfolios are fixed at
 * construction. The conflict date-type map is the only mutable field and is set afterwards.
 */
package kd.wtc.wtbd.common.entity.workschedule;

import java.util.Date;
import java.util.List;
import java.util.Map;

/** What a schedule's days are generated from. */
public class WorkScheduleEntryGenParam {
    private final Date baseDate;
    private final Date genStartTime;
    private final Date genEndTime;
    /**
     * These three ids are primitive longs, so they can never be null.
     */
    private final long timezoneId;
    private final long calendarModelId;
    private final long shiftModeId;
    private final List<Long> holidayPortfolioIds;
    /**
     * Neither final nor set by the constructor, so it stays null until setConflictDateTypeMap is
     * called; readers must allow for null.
     */
    private Map<Date, Long> conflictDateTypeMap;

    /**
     * holidayPortfolioIds is kept as the same list reference the caller passes.
     */
    public WorkScheduleEntryGenParam(Date baseDate, Date genStartTime, Date genEndTime, long timezoneId,
        long calendarModelId, long shiftModeId, List<Long> holidayPortfolioIds) {
        this.baseDate = baseDate;
        this.genStartTime = genStartTime;
        this.genEndTime = genEndTime;
        this.timezoneId = timezoneId;
        this.calendarModelId = calendarModelId;
        this.shiftModeId = shiftModeId;
        this.holidayPortfolioIds = holidayPortfolioIds;
    }

    public Date getBaseDate() {
        return baseDate;
    }

    public Date getGenStartTime() {
        return genStartTime;
    }

    public Date getGenEndTime() {
        return genEndTime;
    }

    public long getTimezoneId() {
        return timezoneId;
    }

    public long getCalendarModelId() {
        return calendarModelId;
    }

    public long getShiftModeId() {
        return shiftModeId;
    }

    public List<Long> getHolidayPortfolioIds() {
        return holidayPortfolioIds;
    }

    /** Conflict date (zero time) -&gt; the date type chosen for it on the revise page. */
    public Map<Date, Long> getConflictDateTypeMap() {
        return conflictDateTypeMap;
    }

    /**
     * Replaces the map reference; it does not merge with an earlier map.
     */
    public void setConflictDateTypeMap(Map<Date, Long> conflictDateTypeMap) {
        this.conflictDateTypeMap = conflictDateTypeMap;
    }
}
