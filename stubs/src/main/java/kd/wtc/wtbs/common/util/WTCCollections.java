package kd.wtc.wtbs.common.util;

import java.util.Collection;

/** Working replacement of the maker's collection helper. */
public class WTCCollections {
    private WTCCollections() {
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
