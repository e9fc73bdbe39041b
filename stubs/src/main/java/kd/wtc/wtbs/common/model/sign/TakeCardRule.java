package kd.wtc.wtbs.common.model.sign;

import java.util.ArrayList;
import java.util.List;

/** Working replacement of the maker's take-card rule handed to the effective-card service. */
public class TakeCardRule {
    private List<TimeSeq> timeSeqList = new ArrayList<>();
    private boolean overtimeTakeCardMode;

    public List<TimeSeq> getTimeSeqList() {
        return timeSeqList;
    }

    public void setTimeSeqList(List<TimeSeq> timeSeqList) {
        this.timeSeqList = timeSeqList;
    }

    public boolean isOvertimeTakeCardMode() {
        return overtimeTakeCardMode;
    }

    public void setOvertimeTakeCardMode(boolean overtimeTakeCardMode) {
        this.overtimeTakeCardMode = overtimeTakeCardMode;
    }
}
