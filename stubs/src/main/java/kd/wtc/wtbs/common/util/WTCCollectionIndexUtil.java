package kd.wtc.wtbs.common.util;

import java.util.Optional;

/** Working replacement of the maker's index helper: an element of an array, if there is one there. */
public class WTCCollectionIndexUtil {
    public static <T> Optional<T> getEleFromArr(T[] arr, int index) {
        return arr == null || index < 0 || index >= arr.length ? Optional.empty() : Optional.ofNullable(arr[index]);
    }

    public static <T> Optional<T> getEleFromList(java.util.List<T> list, int index) {
        return list == null || index < 0 || index >= list.size() ? Optional.empty() : Optional.ofNullable(list.get(index));
    }
}
