package kd.wtc.wtbs.common.util;

/** Working replacement of the maker's string helper. */
public class WTCStringUtils {
    public static String joinStr(String... parts) {
        return String.join("", parts);
    }
}
