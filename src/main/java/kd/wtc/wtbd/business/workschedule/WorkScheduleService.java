package kd.wtc.wtbd.business.workschedule;

import java.util.Calendar;
import java.util.Date;

import kd.wtc.wtbs.common.util.WTCDateUtils;

/** Rules of work schedules. */
public class WorkScheduleService {

    /** Whether the end lies more than limitYears years after the start. */
    public static boolean isExceed(Date start, Date end, int limitYears) {
        // Both ends are taken at midnight. The same calendar day limitYears later is still
        // allowed; the day after exceeds.
        return WTCDateUtils.getZeroDate(end).after(WTCDateUtils.add(WTCDateUtils.getZeroDate(start), Calendar.YEAR, limitYears));
    }
}
