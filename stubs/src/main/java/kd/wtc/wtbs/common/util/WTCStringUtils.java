package kd.wtc.wtbs.common.util;

/** Working replacement of the maker's string helper. */
public class WTCStringUtils {
    public static String joinStr(String... parts) {
        return String.join("", parts);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
