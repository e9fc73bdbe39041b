package kd.wtc.wtbs.common.util.third.util;

import java.util.ArrayList;
import java.util.List;

/** Working replacement of the maker's null-safe string helper. */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        return a == null ? b == null : b != null && a.toString().equals(b.toString());
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotBlank(CharSequence s) {
        return s != null && !s.toString().trim().isEmpty();
    }

    public static String join(Iterable<?> items, String separator) {
        StringBuilder out = new StringBuilder();
        for (Object item : items) {
            if (out.length() > 0) {
                out.append(separator);
            }
            out.append(item);
        }
        return out.toString();
    }

    /** The tokens between the separator's characters, empty ones dropped. */
    public static String[] split(String s, String separatorChars) {
        if (s == null) {
            return null;
        }
        List<String> tokens = new ArrayList<>();
        StringBuilder token = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (separatorChars.indexOf(c) >= 0) {
                if (token.length() > 0) {
                    tokens.add(token.toString());
                }
                token.setLength(0);
            } else {
                token.append(c);
            }
        }
        if (token.length() > 0) {
            tokens.add(token.toString());
        }
        return tokens.toArray(new String[0]);
    }
}
