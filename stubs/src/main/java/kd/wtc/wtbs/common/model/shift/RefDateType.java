package kd.wtc.wtbs.common.model.shift;

/**
 * Working replacement of the maker's reference day of a shift time: the day a time of day belongs to,
 * as its code and its offset in seconds from the shift's own day.
 */
public enum RefDateType {
    YESTERDAY("Q", -86400),
    TODAY("D", 0),
    TOMORROW("C", 86400);

    private final String code;
    private final int offset;

    RefDateType(String code, int offset) {
        this.code = code;
        this.offset = offset;
    }

    public String getCode() {
        return code;
    }

    /** The reference day of that code; null for an empty or unknown code. */
    public static RefDateType from(String code) {
        for (RefDateType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }

    /** The reference day of seconds counted from the start of the shift's own day. */
    public static RefDateType fromBySeconds(int adjustedSec) {
        return adjustedSec < 0 ? YESTERDAY : adjustedSec < 86400 ? TODAY : TOMORROW;
    }

    /** A time of day as seconds counted from the start of the shift's own day. */
    public int getAdjustSecond(int sec) {
        return sec + offset;
    }
}
