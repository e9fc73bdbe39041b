package kd.wtc.wtbd.business.holiday;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * Holidays (`wtbd_holiday`) and the holiday portfolios (`wtbd_holidayportfolio`, entry `entryentity`
 * with `holiday`) that group them.
 */
public class HolidayServices {
    private static final HRBaseServiceHelper HOLIDAY = new HRBaseServiceHelper("wtbd_holiday");
    private static final HRBaseServiceHelper PORTFOLIO = new HRBaseServiceHelper("wtbd_holidayportfolio");

    private HolidayServices() {
    }

    /** Holiday id -&gt; name. */
    public static Map<Long, String> queryHolidayNameMap(Set<Long> ids) {
        Map<Long, String> names = new HashMap<>(ids.size());
        for (DynamicObject row : HOLIDAY.query("id,name", new QFilter[] {new QFilter("id", "in", ids)})) {
            names.put(row.getLong("id"), row.getString("name"));
        }
        return names;
    }

    /**
     * The holidays of the portfolios by date (zero time, ascending) within start..end; per date the
     * holiday ids in portfolio order, each once.
     */
    public static LinkedHashMap<Date, List<Long>> queryHolidaysByDate(List<Long> portfolioIds, Date start, Date end) {
        Set<Long> holidayIds = new LinkedHashSet<>();
        for (Long portfolioId : portfolioIds) {
            DynamicObject portfolio = PORTFOLIO.queryOne(portfolioId);
            if (portfolio != null) {
                for (DynamicObject row : portfolio.getDynamicObjectCollection("entryentity")) {
                    holidayIds.add(row.getLong("holiday"));
                }
            }
        }
        Date from = WTCDateUtils.getZeroDate(start);
        Date to = WTCDateUtils.getZeroDate(end);
        TreeMap<Date, List<Long>> byDate = new TreeMap<>();
        for (Long holidayId : holidayIds) {
            DynamicObject holiday = HOLIDAY.queryOne(holidayId);
            if (holiday == null) {
                continue;
            }
            for (Date date : holidayDates(holiday, from, to)) {
                List<Long> ids = byDate.computeIfAbsent(date, k -> new ArrayList<>());
                if (!ids.contains(holidayId)) {
                    ids.add(holidayId);
                }
            }
        }
        return new LinkedHashMap<>(byDate);
    }

    /**
     * The days of a holiday within from..to. Fixed ("A"): each year on month/day (fixedtype "A"), or
     * on the dyday-th weekday `week` (1 Monday .. 7 Sunday; dyday -1 the last) of dymonth (fixedtype
     * "B"). Non-fixed ("B"): the days of its `unfixentry` rows, ufstartdate..ufenddate.
     */
    private static List<Date> holidayDates(DynamicObject holiday, Date from, Date to) {
        List<Date> dates = new ArrayList<>();
        if ("B".equals(holiday.getString("holidaytype"))) {
            for (DynamicObject row : holiday.getDynamicObjectCollection("unfixentry")) {
                Date day = WTCDateUtils.getZeroDate(row.getDate("ufstartdate"));
                Date last = WTCDateUtils.getZeroDate(row.getDate("ufenddate") == null ? day : row.getDate("ufenddate"));
                for (; day != null && !day.after(last); day = WTCDateUtils.addDays(day, 1)) {
                    if (!day.before(from) && !day.after(to)) {
                        dates.add(day);
                    }
                }
            }
            return dates;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(from);
        int firstYear = cal.get(Calendar.YEAR);
        cal.setTime(to);
        for (int year = firstYear; year <= cal.get(Calendar.YEAR); year++) {
            Date day = "B".equals(holiday.getString("fixedtype")) ? nthWeekday(year, holiday.getInt("dymonth"),
                holiday.getInt("week"), holiday.getInt("dyday")) : dayOf(year, holiday.getInt("month"), holiday.getInt("day"));
            if (day != null && !day.before(from) && !day.after(to)) {
                dates.add(day);
            }
        }
        return dates;
    }

    private static Date dayOf(int year, int month, int day) {
        if (month < 1 || month > 12 || day < 1) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, 1);
        if (day > cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return null;
        }
        cal.set(Calendar.DAY_OF_MONTH, day);
        return cal.getTime();
    }

    private static Date nthWeekday(int year, int month, int weekday, int nth) {
        Date first = dayOf(year, month, 1);
        if (first == null || weekday < 1 || weekday > 7 || nth == 0) {
            return null;
        }
        List<Date> matches = new ArrayList<>();
        for (Date day = first; WTCDateUtils.date2Str(day, "M").equals(String.valueOf(month));
            day = WTCDateUtils.addDays(day, 1)) {
            if (WTCDateUtils.getDayOfWeek(day) == weekday) {
                matches.add(day);
            }
        }
        int index = nth < 0 ? matches.size() + nth : nth - 1;
        return index >= 0 && index < matches.size() ? matches.get(index) : null;
    }
}
