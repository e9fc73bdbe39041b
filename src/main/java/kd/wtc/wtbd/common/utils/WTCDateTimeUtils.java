package kd.wtc.wtbd.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Date and time helpers. */
public class WTCDateTimeUtils {
    private WTCDateTimeUtils() {
    }

    /** The date in the pattern, e.g. "yyyy-MM-dd HH:mm:ss"; null for no date. */
    public static String format(Date date, String pattern) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe; it formats in
        // the default time zone.
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }
}
