package kd.hr.hbp.common.util;

import java.util.Date;

/** Working replacement of the maker's HR date-time helper. */
public class HRDateTimeUtils {
    public static Date addDay(Date date, long days) {
        return date == null ? null : new Date(date.getTime() + days * 24L * 3600L * 1000L);
    }
}
