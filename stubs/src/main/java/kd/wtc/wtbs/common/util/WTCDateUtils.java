package kd.wtc.wtbs.common.util;

/** Working replacement of the maker's date helper: durations as text. */
public class WTCDateUtils {
    /** A duration in seconds as hours and minutes ("hhmm"), e.g. 8小时30分钟. */
    public static String secondToTime(int seconds, String pattern) {
        int minutes = seconds / 60;
        return minutes / 60 + "小时" + minutes % 60 + "分钟";
    }
}
