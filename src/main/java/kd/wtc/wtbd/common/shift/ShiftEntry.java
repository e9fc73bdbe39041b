package kd.wtc.wtbd.common.shift;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.wtc.wtbd.common.constants.shift.ShiftKDString;
import kd.wtc.wtbs.common.model.shift.RefDateType;

/**
 * 班次时段：一个时段的开始、结束时点及其参照日。时点为当天的秒数，-1 表示未填写。
 */
public class ShiftEntry implements Cloneable {

    /**
     * Seconds in a day; a time of day runs from 0 to 86399.
     */
    private static final int DAY_SECONDS = 86400;

    /**
     * -1 marks an unfilled time; isEmpty, validate and the ref getters all test for below 0.
     */
    private int shiftStart = -1;
    private int shiftEnd = -1;
    private RefDateType referenceStartDay;
    private RefDateType referenceEndDay;
    private ShiftTypeEnum typeEnum;
    private boolean workCard;
    private boolean offWorkCard;

    public ShiftEntry() {
    }

    /**
     * INTERVAL reads the shift header (row null: the model's data); REST reads a break time row; WORK
     * reads a core period row of workentry. A null row gives an empty entry.
     */
    public ShiftEntry(IDataModel model, DynamicObject row, ShiftTypeEnum type) {
        this.typeEnum = type;
        DynamicObject data = row;
        String start = "workstart";
        String end = "workend";
        String refStart = "workrefstartday";
        String refEnd = "workrefendday";
        // Only INTERVAL falls back to the model's data when no row is given; REST and WORK stay
        // empty without a row.
        if (type == ShiftTypeEnum.INTERVAL) {
            data = row == null ? model.getDataEntity() : row;
            start = "shiftstart";
            end = "shiftend";
            refStart = "refstartday";
            refEnd = "refendday";
        } else if (type == ShiftTypeEnum.REST) {
            start = "brestartdate";
            end = "breenddate";
            refStart = "refstartday";
            refEnd = "refendday";
        }
        // With no data the times stay -1 and the reference days null, so isEmpty() is true.
        if (data == null) {
            return;
        }
        this.shiftStart = data.getInt(start);
        this.shiftEnd = data.getInt(end);
        this.referenceStartDay = RefDateType.from(data.getString(refStart));
        this.referenceEndDay = RefDateType.from(data.getString(refEnd));
    }

    public RefDateType getReferenceStartDay() {
        return referenceStartDay;
    }

    public ShiftEntry setReferenceStartDay(RefDateType referenceStartDay) {
        this.referenceStartDay = referenceStartDay;
        return this;
    }

    public RefDateType getReferenceEndDay() {
        return referenceEndDay;
    }

    public ShiftEntry setReferenceEndDay(RefDateType referenceEndDay) {
        this.referenceEndDay = referenceEndDay;
        return this;
    }

    /**
     * Stores the time of day: seconds counted from another day (below 0 or from 86400 on) are folded
     * back into the day.
     */
    public ShiftEntry setShiftStartAndCheck(int sec) {
        this.shiftStart = toDaySecond(sec);
        return this;
    }

    public ShiftEntry setShiftEndAndCheck(int sec) {
        this.shiftEnd = toDaySecond(sec);
        return this;
    }

    private static int toDaySecond(int sec) {
        // The second modulo makes negatives wrap: -3600 gives (-3600 + 86400) % 86400 = 82800, and
        // 90000 gives 3600.
        return (sec % DAY_SECONDS + DAY_SECONDS) % DAY_SECONDS;
    }

    public int getShiftStart() {
        return shiftStart;
    }

    public int getShiftEnd() {
        return shiftEnd;
    }

    /** The start as seconds from the start of the shift's own day; an unfilled day counts as that day. */
    public int getRefShiftStart() {
        // An unfilled time is returned unadjusted, so -1 is never shifted into a value that looks
        // like a real second.
        return referenceStartDay == null || shiftStart < 0 ? shiftStart : referenceStartDay.getAdjustSecond(shiftStart);
    }

    public int getRefShiftEnd() {
        return referenceEndDay == null || shiftEnd < 0 ? shiftEnd : referenceEndDay.getAdjustSecond(shiftEnd);
    }

    /** The length in seconds; 0 for an empty entry. */
    public int getTime() {
        // Measured between the referenced ends, not between the raw times of day.
        return isEmpty() ? 0 : getRefShiftEnd() - getRefShiftStart();
    }

    public boolean isEmpty() {
        return shiftStart < 0 || shiftEnd < 0 || referenceStartDay == null || referenceEndDay == null;
    }

    /** "" when the period is complete and starts before it ends, else the one message. */
    public String validate() {
        if (shiftStart < 0) {
            return ShiftKDString.mustFillTip(ResManager.loadKDString("上班时点", "ShiftEntry_0", "wtc-wtbd-common"));
        }
        if (shiftEnd < 0) {
            return ShiftKDString.mustFillTip(ResManager.loadKDString("下班时点", "ShiftEntry_1", "wtc-wtbd-common"));
        }
        // Compared after the reference days are applied; equal ends fail too, so a zero-length
        // period is rejected.
        if (getRefShiftStart() >= getRefShiftEnd()) {
            return ResManager.loadKDString("上班时点必须早于下班时点，请调整。", "ShiftEntry_2", "wtc-wtbd-common");
        }
        return "";
    }

    /** True when the period starts after it ends. */
    public boolean checkTimeDuration() {
        // Strict, unlike validate: equal ends are not reported here.
        return getRefShiftStart() > getRefShiftEnd();
    }

    /** True when this period covers the other one entirely. */
    public boolean contain(ShiftEntry other) {
        // Ends are inclusive: a period contains itself and any period sharing one of its ends.
        return getRefShiftStart() <= other.getRefShiftStart() && other.getRefShiftEnd() <= getRefShiftEnd();
    }

    /** The pieces of this period that lie outside the cut; empty when they do not overlap. */
    public List<ShiftEntry> getSplitShift(ShiftEntry cut) {
        List<ShiftEntry> pieces = new ArrayList<>(2);
        // A cut that only touches an end does not overlap, so the result is empty rather than this
        // whole period.
        if (!overlap(this, cut)) {
            return pieces;
        }
        if (getRefShiftStart() < cut.getRefShiftStart()) {
            // Each piece is a clone, so this entry keeps its times, and the type and card flags
            // carry over to the piece.
            pieces.add(clone().setEnd(cut.getRefShiftStart()));
        }
        // A cut strictly inside the period yields two pieces, the earlier one first.
        if (cut.getRefShiftEnd() < getRefShiftEnd()) {
            pieces.add(clone().setStart(cut.getRefShiftEnd()));
        }
        return pieces;
    }

    private ShiftEntry setStart(int refSecond) {
        // The second is folded into the day and the reference day is taken from the same
        // referenced second, so the two always change together.
        return setShiftStartAndCheck(refSecond).setReferenceStartDay(RefDateType.fromBySeconds(refSecond));
    }

    private ShiftEntry setEnd(int refSecond) {
        return setShiftEndAndCheck(refSecond).setReferenceEndDay(RefDateType.fromBySeconds(refSecond));
    }

    private static boolean overlap(ShiftEntry a, ShiftEntry b) {
        // Half-open test: 9:00-12:00 and 12:00-13:00 only touch, since 12:00 < 12:00 is false, so
        // they do not overlap.
        return a.getRefShiftStart() < b.getRefShiftEnd() && b.getRefShiftStart() < a.getRefShiftEnd();
    }

    /** True when any two of the periods overlap; touching ends do not. */
    public static boolean hasRepeat(List<ShiftEntry> entries) {
        // Every pair is compared once, n(n-1)/2 checks (10 for five periods); list order does not
        // change the result.
        for (int i = 0; i < entries.size(); i++) {
            for (int j = i + 1; j < entries.size(); j++) {
                if (overlap(entries.get(i), entries.get(j))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public ShiftEntry clone() {
        try {
            // Shallow copy: the ints and flags are copied, while the copy shares the same
            // reference-day and type objects.
            return (ShiftEntry) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen because the class implements Cloneable; it is rethrown unchecked so
            // clone() declares no checked exception.
            throw new IllegalStateException(e);
        }
    }

    public ShiftTypeEnum getTypeEnum() {
        return typeEnum;
    }

    public void setType(ShiftTypeEnum typeEnum) {
        this.typeEnum = typeEnum;
    }

    public boolean isWorkCard() {
        return workCard;
    }

    public void setWorkCard(boolean workCard) {
        this.workCard = workCard;
    }

    public boolean isOffWorkCard() {
        return offWorkCard;
    }

    public void setOffWorkCard(boolean offWorkCard) {
        this.offWorkCard = offWorkCard;
    }
}
