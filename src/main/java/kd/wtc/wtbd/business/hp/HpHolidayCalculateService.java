package kd.wtc.wtbd.business.hp;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbd.business.holiday.HolidayServices;
import kd.wtc.wtbd.common.entity.workschedule.WorkSchHolidayParam;

/** Holiday conflicts of holiday portfolios: dates on which two or more of their holidays fall. */
public class HpHolidayCalculateService {

    /**
     * Per parameter, the dates in its range (ascending, zero time) on which two or more holidays of
     * its portfolios fall, with those holiday ids (the first is the default choice). A parameter
     * without conflicts has no key.
     */
    public Map<WorkSchHolidayParam, LinkedHashMap<Date, List<Long>>> getConflictedSortedHoliday(
        List<WorkSchHolidayParam> params) {
        Map<WorkSchHolidayParam, LinkedHashMap<Date, List<Long>>> result = new HashMap<>(params.size());
        for (WorkSchHolidayParam param : params) {
            // The ids for each date keep portfolio order, so the first stays the default choice
            // after filtering.
            LinkedHashMap<Date, List<Long>> conflicts = HolidayServices.queryHolidaysByDate(
                param.getHolidayPortfolioIds(), param.getStartDate(), param.getEndDate());
            // Removing through the values view drops single-holiday dates and keeps the ascending
            // order of the rest.
            conflicts.values().removeIf(ids -> ids.size() < 2);
            // A parameter without any conflict gets no key at all.
            if (!conflicts.isEmpty()) {
                result.put(param, conflicts);
            }
        }
        return result;
    }
}
