package kd.wtc.wtbd.business.timesplit;

import java.math.BigDecimal;

/**
 * A time range in seconds from the start of the day; a time on the next day has already had 86400
 * added.
 */
public class Section {
    /**
     * Next-day 01:00 is 90000. Nothing here checks that start is not after end.
     */
    private final BigDecimal start;
    private final BigDecimal end;

    public Section(BigDecimal start, BigDecimal end) {
        this.start = start;
        this.end = end;
    }

    public BigDecimal getStart() {
        return start;
    }

    public BigDecimal getEnd() {
        return end;
    }
}
