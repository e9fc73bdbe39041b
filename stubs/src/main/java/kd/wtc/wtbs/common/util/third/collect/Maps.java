package kd.wtc.wtbs.common.util.third.collect;

import java.util.HashMap;
import java.util.TreeMap;

/** Working replacement of the maker's map helper. */
public class Maps {
    public static <K, V> HashMap<K, V> newHashMap() {
        return new HashMap<>();
    }

    public static <K, V> HashMap<K, V> newHashMapWithExpectedSize(int size) {
        // A negative size gives capacity 16 here, where Guava's Maps throws.
        return new HashMap<>(Math.max(16, size * 4 / 3 + 1));
    }

    public static <K extends Comparable<?>, V> TreeMap<K, V> newTreeMap() {
        return new TreeMap<>();
    }
}
