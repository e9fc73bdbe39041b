package kd.wtc.wtbs.common.model.sign;

import java.util.Date;

/**
 * Working replacement of the maker's effective punch of one card point: the punch (null when none
 * counts) and its time as seconds of its own day.
 */
public class MultiCardEntryDTO {
    private Date effectivePoint;
    private Integer relativeEffectiveCPoint;

    public Date getEffectivePoint() {
        return effectivePoint;
    }

    public void setEffectivePoint(Date effectivePoint) {
        this.effectivePoint = effectivePoint;
    }

    public Integer getRelativeEffectiveCPoint() {
        return relativeEffectiveCPoint;
    }

    public void setRelativeEffectiveCPoint(Integer relativeEffectiveCPoint) {
        this.relativeEffectiveCPoint = relativeEffectiveCPoint;
    }
}
