package kd.wtc.wtbd.common.vo.takecard;

/**
 * One merged working segment of a shift: its start and end (seconds of the day) and whether a card
 * is taken at each.
 */
public class ShiftCardVo {
    private long id;
    /**
     * Both card flags are false, not null, until set, so an unset flag reads as no card.
     */
    private Boolean workTimeStart = Boolean.FALSE;
    private Boolean workTimeEnd = Boolean.FALSE;
    /**
     * Plain ints default to 0, which is also midnight, so an unset time cannot be told from 00:00.
     */
    private int shiftStartDate;
    private int shiftEndDate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Boolean getWorkTimeStart() {
        return workTimeStart;
    }

    public void setWorkTimeStart(Boolean workTimeStart) {
        this.workTimeStart = workTimeStart;
    }

    public Boolean getWorkTimeEnd() {
        return workTimeEnd;
    }

    public void setWorkTimeEnd(Boolean workTimeEnd) {
        this.workTimeEnd = workTimeEnd;
    }

    public int getShiftStartDate() {
        return shiftStartDate;
    }

    public void setShiftStartDate(int shiftStartDate) {
        this.shiftStartDate = shiftStartDate;
    }

    public int getShiftEndDate() {
        return shiftEndDate;
    }

    public void setShiftEndDate(int shiftEndDate) {
        this.shiftEndDate = shiftEndDate;
    }
}
