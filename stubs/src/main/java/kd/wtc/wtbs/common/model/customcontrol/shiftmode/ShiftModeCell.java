package kd.wtc.wtbs.common.model.customcontrol.shiftmode;

/** Working replacement of the maker's shift-mode grid cell: a shift with its time (seconds from the day's start). */
public class ShiftModeCell {
    private int index;
    private Long id;
    private String name;
    private boolean off;
    private int startTime;
    private int endTime;
    private Boolean shiftTimeOverLap;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isOff() {
        return off;
    }

    public void setOff(boolean off) {
        this.off = off;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public Boolean getShiftTimeOverLap() {
        return shiftTimeOverLap;
    }

    public void setShiftTimeOverLap(Boolean shiftTimeOverLap) {
        this.shiftTimeOverLap = shiftTimeOverLap;
    }
}
