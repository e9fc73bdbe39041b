package kd.wtc.wtbd.common.shiftmode;

/**
 * One row of a shift mode's cycle: the shift, and its place in the cycle (weekday and week in week
 * mode, day in day mode). What the mode does not use stays null.
 */
public class ShiftModeEntry {
    /**
     * Boxed so that a position the mode does not use stays null; the int setters can never store
     * null.
     */
    private Long shiftid;
    private Integer weekday;
    private Integer nweek;
    private Integer nday;

    public Long getShiftid() {
        return shiftid;
    }

    public void setShiftid(Long shiftid) {
        this.shiftid = shiftid;
    }

    public Integer getWeekday() {
        return weekday;
    }

    public void setWeekday(int weekday) {
        this.weekday = weekday;
    }

    public Integer getNweek() {
        return nweek;
    }

    public void setNweek(int nweek) {
        this.nweek = nweek;
    }

    public Integer getNday() {
        return nday;
    }

    public void setNday(int nday) {
        this.nday = nday;
    }
}
