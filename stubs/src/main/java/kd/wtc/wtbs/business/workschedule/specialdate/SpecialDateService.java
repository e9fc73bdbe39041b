package kd.wtc.wtbs.business.workschedule.specialdate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/** Working replacement of the maker's special-date service: the overlap check of the date rows. */
public class SpecialDateService {
    private static final SpecialDateService INSTANCE = new SpecialDateService();

    public static SpecialDateService getInstance() {
        return INSTANCE;
    }

    /** True when the whole-day ranges [startdate, enddate] of two rows overlap; rows lacking a date are skipped. */
    public boolean validateTimeCross(DynamicObjectCollection rows) {
        List<Date[]> ranges = new ArrayList<>();
        for (DynamicObject row : rows) {
            Date start = row.getDate("startdate");
            Date end = row.getDate("enddate");
            if (start == null || end == null) {
                continue;
            }
            Date from = WTCDateUtils.getZeroDate(start);
            Date to = WTCDateUtils.getDayLastDate(end);
            for (Date[] other : ranges) {
                if (!from.after(other[1]) && !other[0].after(to)) {
                    return true;
                }
            }
            ranges.add(new Date[] {from, to});
        }
        return false;
    }
}
