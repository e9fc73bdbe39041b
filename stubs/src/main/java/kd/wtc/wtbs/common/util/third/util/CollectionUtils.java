package kd.wtc.wtbs.common.util.third.util;

import java.util.Collection;

/** Working replacement of the maker's collection helper. */
public class CollectionUtils {
    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }
}
