package kd.bos.service;

import java.util.TimeZone;

/** Stand-in for the form platform's date helper: the system time zone is the machine's. */
public final class KDDateUtils {
    private KDDateUtils() {
    }

    public static TimeZone getSysTimeZone() {
        return TimeZone.getDefault();
    }
}
