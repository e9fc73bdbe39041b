package kd.wtc.wtbd.common.constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keys of the time type form: the weekday prefixes of its per-day fields and buttons, and the entry
 * that holds each data type's ranges.
 */
public interface TimeTypeConstants {
    /** The weekday key prefixes, Monday first; prefix i belongs to weekentry row i (weekday i + 1). */
    String[] WEEKDAYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};

    /** The add buttons, "&lt;weekday&gt;timeadd". */
    List<String> ADD_PREFIX_LIST = Keys.suffixed("timeadd");

    /**
     * The same keys as the list, for quick lookup of a clicked key.
     */
    Set<String> ADD_PREFIX_SET = Collections.unmodifiableSet(new HashSet<>(ADD_PREFIX_LIST));

    /** The prefixes of the delete buttons "&lt;weekday&gt;timedel2" .. "timedel5", in WEEKDAYS order. */
    List<String> DEL_PREFIX_LIST = Keys.suffixed("timedel");

    /**
     * The same keys as the list, for quick lookup of a clicked key.
     */
    Set<String> DEL_PREFIX_SET = Collections.unmodifiableSet(new HashSet<>(DEL_PREFIX_LIST));

    /** The prefixes of the range row panels "&lt;weekday&gt;adddel1" .. "adddel5". */
    List<String> ADDDEL_PREFIX_LIST = Keys.suffixed("adddel");

    /** The data types: "2" fixed ranges, "3" custom weekday ranges. */
    String[] DATE_TYPE_ARR = {"2", "3"};

    /** The entry that holds the ranges of the data type at the same index. */
    String[] DATE_TYPE_ENTRY = {"fixtimeentity", "weekentry"};

    /** Builds the key lists above. */
    final class Keys {
        /**
         * Only holds the static builder.
         */
        private Keys() {
        }

        static List<String> suffixed(String suffix) {
            // Runs while the interface's fields are initialised. WEEKDAYS must therefore stay
            // declared above the lists built from it, or it is still null here.
            List<String> keys = new ArrayList<>(WEEKDAYS.length);
            for (String weekday : WEEKDAYS) {
                keys.add(weekday + suffix);
            }
            // The lists cannot be changed by callers.
            return Collections.unmodifiableList(keys);
        }
    }
}
