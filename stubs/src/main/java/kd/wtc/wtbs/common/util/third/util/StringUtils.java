package kd.wtc.wtbs.common.util.third.util;

import java.util.Objects;

/** Working replacement of the maker's string helper (null-safe). */
public class StringUtils {
    public static boolean equals(CharSequence a, CharSequence b) {
        return Objects.equals(a == null ? null : a.toString(), b == null ? null : b.toString());
    }

    public static boolean equalsIgnoreCase(CharSequence a, CharSequence b) {
        return a == null ? b == null : b != null && a.toString().equalsIgnoreCase(b.toString());
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(CharSequence s) {
        return !isBlank(s);
    }

    /** The parts between separator characters, empty parts left out; null for null. */
    public static String[] split(String s, String separators) {
        if (s == null) {
            return null;
        }
        // A null separator set throws here, while Apache Commons StringUtils splits on whitespace
        // instead.
        return java.util.Arrays.stream(s.split("[" + java.util.regex.Pattern.quote(separators) + "]"))
            .filter(part -> !part.isEmpty()).toArray(String[]::new);
    }

    public static String join(Iterable<?> parts, String separator) {
        if (parts == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (Object part : parts) {
            if (text.length() > 0) {
                // A null separator is appended as the text null here, while Apache Commons joins
                // with nothing.
                text.append(separator);
            }
            text.append(part == null ? "" : part);
        }
        return text.toString();
    }
}
