package kd.wtc.wtbd.common.vo.takecard;

import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtbs.common.model.sign.TimeSeq;

/**
 * The saved time segments of a take-card rule, in entry order, as kept in the page cache.
 */
public class TimeSeqWrapper {
    private List<TimeSeq> timeSeqList = new ArrayList<>();

    public TimeSeqWrapper() {
    }

    public TimeSeqWrapper(List<TimeSeq> timeSeqList) {
        // The given list is kept, not copied, so later changes to it show here; a null argument is
        // stored as is.
        this.timeSeqList = timeSeqList;
    }

    public List<TimeSeq> getTimeSeqList() {
        return timeSeqList;
    }

    public void setTimeSeqList(List<TimeSeq> timeSeqList) {
        this.timeSeqList = timeSeqList;
    }
}
