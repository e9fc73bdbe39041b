package kd.wtc.wtbd.business.workschedule;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbd.business.datetype.DateTypeServices;
import kd.wtc.wtbd.business.holiday.HolidayServices;
import kd.wtc.wtbd.business.workschedule.shiftmode.ShiftModeService;
import kd.wtc.wtbd.common.entity.workschedule.WorkScheduleEntryGenParam;
import kd.wtc.wtbd.common.entity.workschedule.WorkScheduleNewEntry;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.workschdule.datetypeadj.DateTypeAdj;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/** Generation of work-schedule days from a shift mode, a calendar model and holiday portfolios. */
public class WorkScheduleHelper {
    /** The default of the system parameter: the longest span of a schedule, in years. */
    private static final int WORK_SCH_LENGTH_LIMIT = 5;

    private WorkScheduleHelper() {
    }

    public static int getWorkSchLengthLimit() {
        return WORK_SCH_LENGTH_LIMIT;
    }

    /**
     * One entry per day from the start to the end date. The shift comes from the shift mode's
     * rotation anchored at the base date. The date property comes from the calendar model's work-day
     * rule (weekdays, or a custom cycle anchored at the base date) with the property's default date
     * type; the model's special rows (`exentryentity`) override it; then a holiday of the portfolios
     * (the model's `holidaycombine`, then the given ones) gives its date type, or the type chosen for
     * a conflict date.
     */
    public static List<WorkScheduleNewEntry> genWorkSchedule(WorkScheduleEntryGenParam param) {
        List<WorkScheduleNewEntry> entries = new ArrayList<>();
        Date start = WTCDateUtils.getZeroDate(param.getGenStartTime());
        Date end = WTCDateUtils.getZeroDate(param.getGenEndTime());
        DynamicObject calendar = new HRBaseServiceHelper("wtbd_calendarmodel").queryOne(param.getCalendarModelId());
        if (start == null || end == null || param.getBaseDate() == null || calendar == null) {
            return entries;
        }
        Map<LocalDate, Long> shifts = ShiftModeService.getInstance().genRosterShiftBoInfos(param.getBaseDate(), start, end,
            param.getShiftModeId());
        List<Long> portfolioIds = calendar.getDynamicObjectCollection("holidaycombine").stream()
            .map(row -> row.getLong("fbasedataid_id")).collect(Collectors.toList());
        if (param.getHolidayPortfolioIds() != null) {
            portfolioIds.addAll(param.getHolidayPortfolioIds());
        }
        LinkedHashMap<Date, List<Long>> holidays = HolidayServices.queryHolidaysByDate(portfolioIds, start, end);
        Map<Date, Long> conflictTypes = new HashMap<>();
        if (param.getConflictDateTypeMap() != null) {
            param.getConflictDateTypeMap().forEach((date, type) -> conflictTypes.put(WTCDateUtils.getZeroDate(date), type));
        }
        HRBaseServiceHelper holidayHelper = new HRBaseServiceHelper("wtbd_holiday");
        long userId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        for (Date day = start; !day.after(end); day = WTCDateUtils.addDays(day, 1)) {
            long property = isWorkDay(calendar, param.getBaseDate(), day) ? DateAttribute.WORKDAY.getId()
                : DateAttribute.OFFDAY.getId();
            long type = DateTypeServices.queryDefaultDateTypeId(property);
            for (DynamicObject special : calendar.getDynamicObjectCollection("exentryentity")) {
                Date from = WTCDateUtils.getZeroDate(special.getDate("startdate"));
                Date to = WTCDateUtils.getZeroDate(special.getDate("enddate"));
                if (from != null && to != null && !day.before(from) && !day.after(to)) {
                    if (special.getLong("datetype") != 0L) {
                        type = special.getLong("datetype");
                        property = DateTypeServices.queryDatePropertyId(type);
                    } else if (special.getLong("dateprop") != 0L) {
                        property = special.getLong("dateprop");
                        type = DateTypeServices.queryDefaultDateTypeId(property);
                    }
                }
            }
            List<Long> holidayIds = holidays.get(day);
            String holidayId = null;
            if (holidayIds != null) {
                Long chosen = conflictTypes.get(day);
                DynamicObject holiday = holidayHelper.queryOne(holidayIds.get(0));
                long holidayType = chosen != null ? chosen : holiday == null ? 0L : holiday.getLong("datetype");
                if (holidayType != 0L) {
                    type = holidayType;
                    property = DateTypeServices.queryDatePropertyId(type);
                }
                holidayId = holidayIds.stream().map(String::valueOf).collect(Collectors.joining(","));
            }
            WorkScheduleNewEntry entry = new WorkScheduleNewEntry();
            entry.setWorkDate(day);
            entry.setWeekDay(WTCDateUtils.getDayOfWeek(day));
            entry.setDateTypeId(type);
            entry.setOriDateTypeId(type);
            entry.setDatePropertyId(property);
            entry.setOriDatePropertyId(property);
            entry.setEtimezoneid(param.getTimezoneId());
            entry.setShiftId(shifts.getOrDefault(WTCDateUtils.toLocalDate(day), 0L));
            entry.setHolidayId(holidayId);
            entry.setSelfSet("0");
            entry.setEcreatetime(now);
            entry.setEcreatorid(userId);
            entries.add(entry);
        }
        return entries;
    }

    /**
     * Whether the calendar model makes the day a work day: by its weekday flags (wrokdaysetmode
     * "A"), or by its cycle `cycperiodtxt` ("1" work, "0" off) of loopfactor weeks (loopmode "A",
     * anchored at the Monday of the base date's week) or days (loopmode "B", anchored at the base date).
     */
    private static boolean isWorkDay(DynamicObject calendar, Date baseDate, Date day) {
        LocalDate date = WTCDateUtils.toLocalDate(day);
        if (!"B".equals(calendar.getString("wrokdaysetmode"))) {
            String[] flags = {"mon", "tue", "wed", "thurs", "fri", "sat", "sun"};
            return calendar.getBoolean(flags[date.getDayOfWeek().getValue() - 1]);
        }
        String text = calendar.getString("cycperiodtxt");
        String[] cycle = text == null ? new String[0] : text.split(",");
        boolean weeks = !"B".equals(calendar.getString("loopmode"));
        int length = weeks ? calendar.getInt("loopfactor") * 7 : calendar.getInt("loopfactor");
        length = Math.min(length <= 0 ? cycle.length : length, cycle.length);
        if (length == 0) {
            return false;
        }
        LocalDate anchor = WTCDateUtils.toLocalDate(baseDate);
        if (weeks) {
            anchor = anchor.with(DayOfWeek.MONDAY);
        }
        return "1".equals(cycle[(int) Math.floorMod(ChronoUnit.DAYS.between(anchor, date), (long) length)].trim());
    }

    /**
     * Applies the shift mode's date-type adjustment in place: the first rule whose weekday (0 any) and
     * from-type match an entry turns its date type and property into the rule's. No rule, no change.
     * Every given entry is adjusted; the range is the caller's.
     */
    public static void adjWorkScheduleEntry(List<WorkScheduleNewEntry> entries, Date start, Date end, DateTypeAdj adj) {
        if (adj == null || entries == null) {
            return;
        }
        for (WorkScheduleNewEntry entry : entries) {
            for (long[] rule : adj.getRules()) {
                if ((rule[0] == 0L || rule[0] == entry.getWeekDay()) && rule[1] == entry.getDateTypeId()) {
                    entry.setDateTypeId(rule[2]);
                    entry.setDatePropertyId(rule[3]);
                    break;
                }
            }
        }
    }
}
