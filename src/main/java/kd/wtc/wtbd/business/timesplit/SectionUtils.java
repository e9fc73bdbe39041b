package kd.wtc.wtbd.business.timesplit;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Checks on time ranges.
 */
public class SectionUtils {
    private SectionUtils() {
    }

    /**
     * Whether any two ranges overlap. Ranges that only touch (one ends where the next begins) do not.
     */
    public static boolean complateCf(List<Section> sections) {
        // Sorted on a copy so the caller's order is kept.
        List<Section> sorted = new ArrayList<>(sections);
        sorted.sort(Comparator.comparing(Section::getStart));
        for (int i = 1; i < sorted.size(); i++) {
            Section previous = sorted.get(i - 1);
            // After sorting by start, an overlap anywhere always shows between neighbours. 0-3600
            // and 3600-7200 only touch; 0-3600 and 3000-4000 overlap. Fewer than two ranges give
            // false.
            if (sorted.get(i).getStart().compareTo(previous.getEnd()) < 0) {
                return true;
            }
        }
        return false;
    }
}
