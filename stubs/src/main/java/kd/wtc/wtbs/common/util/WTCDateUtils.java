package kd.wtc.wtbs.common.util;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

/** Working replacement of the maker's date helper: durations as text; dates in the system time zone. */
public class WTCDateUtils {
    /** A duration in seconds as hours and minutes ("hhmm"), e.g. 8小时30分钟. */
    public static String secondToTime(int seconds, String pattern) {
        int minutes = seconds / 60;
        return minutes / 60 + "小时" + minutes % 60 + "分钟";
    }

    public static LocalDate toLocalDate(Date date) {
        return date == null ? null : date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public static Date toDate(LocalDate date) {
        return date == null ? null : Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
