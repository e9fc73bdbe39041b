package kd.wtc.wtbs.common.util.third.collect;

import java.util.Arrays;
import java.util.HashSet;

/** Working replacement of the maker's set helper. */
public class Sets {
    @SafeVarargs
    public static <E> HashSet<E> newHashSet(E... elements) {
        return new HashSet<>(Arrays.asList(elements));
    }

    public static <E> HashSet<E> newHashSetWithExpectedSize(int size) {
        // A negative size gives capacity 16 here, where Guava's Sets throws.
        return new HashSet<>(Math.max(16, size * 4 / 3 + 1));
    }
}
