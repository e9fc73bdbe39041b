/*
 * Represents one schedule day as a mutable bean. Plain getters and setters hold the date, the date
 * type and property with their ori* counterparts, the time zone, shift, holidays, weekday and
 * creation and modification data. Two getters derive values: getWorkDateStr gives the day's key
 * string, and getSelfSetStr gives the stored form of selfSet.
 */
package kd.wtc.wtbd.common.entity.workschedule;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One day of a work schedule: its date, date type and property, shift, holidays and who made or
 * changed it. A JSON bean (it is kept as a JSON list in the page cache).
 */
public class WorkScheduleNewEntry {
    private Date workDate;
    /**
     * The long id fields start at 0 until set, so a new bean reads 0 for every id it was not
     * given.
     */
    private long dateTypeId;
    private long oriDateTypeId;
    private long datePropertyId;
    private long oriDatePropertyId;
    private long etimezoneid;
    private long shiftId;
    /**
     * Unlike the other ids, this one is a String and may be null.
     */
    private String holidayId;
    private int weekDay;
    /**
     * May be null or empty; getSelfSetStr turns both of those into "0".
     */
    private String selfSet;
    private Date ecreatetime;
    private long ecreatorid;
    private Date emodifytime;
    private long emodifierid;
    /**
     * Stored alongside emodifierid, so the name can be shown without looking up the id.
     */
    private String emodifiername;

    public Date getWorkDate() {
        return workDate;
    }

    public void setWorkDate(Date workDate) {
        this.workDate = workDate;
    }

    /** The work date as "yyyy-MM-dd": the key of a day. */
    public String getWorkDateStr() {
        return workDate == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(workDate);
    }

    public long getDateTypeId() {
        return dateTypeId;
    }

    public void setDateTypeId(long dateTypeId) {
        this.dateTypeId = dateTypeId;
    }

    public long getOriDateTypeId() {
        return oriDateTypeId;
    }

    public void setOriDateTypeId(long oriDateTypeId) {
        this.oriDateTypeId = oriDateTypeId;
    }

    public long getDatePropertyId() {
        return datePropertyId;
    }

    public void setDatePropertyId(long datePropertyId) {
        this.datePropertyId = datePropertyId;
    }

    public long getOriDatePropertyId() {
        return oriDatePropertyId;
    }

    public void setOriDatePropertyId(long oriDatePropertyId) {
        this.oriDatePropertyId = oriDatePropertyId;
    }

    public long getEtimezoneid() {
        return etimezoneid;
    }

    public void setEtimezoneid(long etimezoneid) {
        this.etimezoneid = etimezoneid;
    }

    public long getShiftId() {
        return shiftId;
    }

    public void setShiftId(long shiftId) {
        this.shiftId = shiftId;
    }

    public String getHolidayId() {
        return holidayId;
    }

    public void setHolidayId(String holidayId) {
        this.holidayId = holidayId;
    }

    public int getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(int weekDay) {
        this.weekDay = weekDay;
    }

    public String getSelfSet() {
        return selfSet;
    }

    public void setSelfSet(String selfSet) {
        this.selfSet = selfSet;
    }

    /** The value of the "selfset" column: "0" when not set. */
    public String getSelfSetStr() {
        return selfSet == null || selfSet.isEmpty() ? "0" : selfSet;
    }

    public Date getEcreatetime() {
        return ecreatetime;
    }

    public void setEcreatetime(Date ecreatetime) {
        this.ecreatetime = ecreatetime;
    }

    public long getEcreatorid() {
        return ecreatorid;
    }

    public void setEcreatorid(long ecreatorid) {
        this.ecreatorid = ecreatorid;
    }

    public Date getEmodifytime() {
        return emodifytime;
    }

    public void setEmodifytime(Date emodifytime) {
        this.emodifytime = emodifytime;
    }

    public long getEmodifierid() {
        return emodifierid;
    }

    public void setEmodifierid(long emodifierid) {
        this.emodifierid = emodifierid;
    }

    public String getEmodifiername() {
        return emodifiername;
    }

    public void setEmodifiername(String emodifiername) {
        this.emodifiername = emodifiername;
    }
}
