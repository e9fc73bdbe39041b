package kd.wtc.wtbs.common.util.third.util;

/** Working replacement of the maker's object helper: null, empty text, collection, map or array. */
public class ObjectUtils {
    public static boolean isEmpty(Object o) {
        return kd.bos.dataentity.utils.ObjectUtils.isEmpty(o);
    }

    public static boolean isNotEmpty(Object o) {
        return !isEmpty(o);
    }
}
