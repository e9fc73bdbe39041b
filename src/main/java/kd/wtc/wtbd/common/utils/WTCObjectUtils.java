/*
 * Compares two objects null-safely: two nulls are equal, one null is not.
 */
package kd.wtc.wtbd.common.utils;

import java.util.Objects;

/**
 * Object helpers.
 */
public final class WTCObjectUtils {
    private WTCObjectUtils() {
    }

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
