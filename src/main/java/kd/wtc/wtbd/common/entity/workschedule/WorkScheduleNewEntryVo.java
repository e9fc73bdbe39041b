/*
 * Represents one cell of the schedule calendar as a mutable bean. The two-argument constructor
 * derives workDateStr and the day of the month from the date. Every other field is set one by one.
 * The overlap flags are Boolean wrappers that stay null until set, but their setters take a
 * primitive, so once set they cannot go back to null.
 */
package kd.wtc.wtbd.common.entity.workschedule;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** One cell of the schedule calendar as sent to the calendar control. */
public class WorkScheduleNewEntryVo {
    /**
     * Passed in by the constructor; its comment gives 0 for a blank day.
     */
    private int enable;
    private Date workDate;
    private String workDateStr;
    private int day;
    private List<String> holidayTagList;
    private String dateType;
    private String dateAttribute;
    private String emodifytimestr;
    private String emodifierName;
    /**
     * A null wrapper means the flag was never set, which is distinct from false.
     */
    private Boolean shiftEffective;
    private Boolean shiftTimeOverLap;
    private Boolean shiftTimeOverLapLeft;
    private Boolean shiftTimeOverLapRight;
    private String shiftName;
    private String shiftNumber;
    private String startEndTime;
    /**
     * A primitive, so it reads false until it is set.
     */
    private boolean off;
    /**
     * The element type is left open, so readers must cast the items themselves.
     */
    private List<?> shiftEntryList;

    /**
     * Leaves every field at its default: null, 0 or false.
     */
    public WorkScheduleNewEntryVo() {
    }

    /** A cell of that date with no schedule data (enable 0 for a blank day). */
    public WorkScheduleNewEntryVo(int enable, Date workDate) {
        this.enable = enable;
        this.workDate = workDate;
        // Both the string and the day use the JVM default time zone, so they agree with each
        // other. For example, a workDate that falls on the 31st in that zone gives a string ending
        // in "-31" and a day of 31.
        this.workDateStr = new SimpleDateFormat("yyyy-MM-dd").format(workDate);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(workDate);
        // DAY_OF_MONTH is 1-based, so day runs from 1 to 31.
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public Date getWorkDate() {
        return workDate;
    }

    /**
     * Changes only workDate; workDateStr and day keep their old values unless they are set
     * separately.
     */
    public void setWorkDate(Date workDate) {
        this.workDate = workDate;
    }

    public String getWorkDateStr() {
        return workDateStr;
    }

    /**
     * Independent of workDate: setting this does not change the date or the day.
     */
    public void setWorkDateStr(String workDateStr) {
        this.workDateStr = workDateStr;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public List<String> getHolidayTagList() {
        return holidayTagList;
    }

    public void setHolidayTagList(List<String> holidayTagList) {
        this.holidayTagList = holidayTagList;
    }

    public String getDateType() {
        return dateType;
    }

    public void setDateType(String dateType) {
        this.dateType = dateType;
    }

    public String getDateAttribute() {
        return dateAttribute;
    }

    public void setDateAttribute(String dateAttribute) {
        this.dateAttribute = dateAttribute;
    }

    public String getEmodifytimestr() {
        return emodifytimestr;
    }

    public void setEmodifytimestr(String emodifytimestr) {
        this.emodifytimestr = emodifytimestr;
    }

    public String getEmodifierName() {
        return emodifierName;
    }

    public void setEmodifierName(String emodifierName) {
        this.emodifierName = emodifierName;
    }

    public Boolean getShiftEffective() {
        return shiftEffective;
    }

    public void setShiftEffective(Boolean shiftEffective) {
        this.shiftEffective = shiftEffective;
    }

    public Boolean getShiftTimeOverLap() {
        return shiftTimeOverLap;
    }

    /**
     * Takes a primitive, which is boxed into the field, so the getter returns null only if this
     * setter was never called.
     */
    public void setShiftTimeOverLap(boolean shiftTimeOverLap) {
        this.shiftTimeOverLap = shiftTimeOverLap;
    }

    public Boolean getShiftTimeOverLapLeft() {
        return shiftTimeOverLapLeft;
    }

    /**
     * The left and right flags are set separately from shiftTimeOverLap; none of these three
     * setters updates the others.
     */
    public void setShiftTimeOverLapLeft(boolean shiftTimeOverLapLeft) {
        this.shiftTimeOverLapLeft = shiftTimeOverLapLeft;
    }

    public Boolean getShiftTimeOverLapRight() {
        return shiftTimeOverLapRight;
    }

    public void setShiftTimeOverLapRight(boolean shiftTimeOverLapRight) {
        this.shiftTimeOverLapRight = shiftTimeOverLapRight;
    }

    public String getShiftName() {
        return shiftName;
    }

    public void setShiftName(String shiftName) {
        this.shiftName = shiftName;
    }

    public String getShiftNumber() {
        return shiftNumber;
    }

    public void setShiftNumber(String shiftNumber) {
        this.shiftNumber = shiftNumber;
    }

    public String getStartEndTime() {
        return startEndTime;
    }

    public void setStartEndTime(String startEndTime) {
        this.startEndTime = startEndTime;
    }

    public boolean isOff() {
        return off;
    }

    public void setOff(boolean off) {
        this.off = off;
    }

    /**
     * Returns the stored reference itself, so changes made through it affect this cell.
     */
    public List<?> getShiftEntryList() {
        return shiftEntryList;
    }

    public void setShiftEntryList(List<?> shiftEntryList) {
        this.shiftEntryList = shiftEntryList;
    }
}
