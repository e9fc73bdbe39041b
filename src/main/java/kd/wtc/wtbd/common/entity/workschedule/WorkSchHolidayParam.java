/*
 * Holds a date range and a list of holiday portfolio ids as one value. All three fields are final
 * and set only in the constructor. equals and hashCode both use all three, so two params with
 * equal dates and equal id lists count as the same, for example as map keys.
 */
package kd.wtc.wtbd.common.entity.workschedule;

import java.util.Date;
import java.util.List;
import java.util.Objects;

/** A date range and the holiday portfolios whose holiday conflicts in it are looked up. */
public class WorkSchHolidayParam {
    private final Date startDate;
    private final Date endDate;
    /**
     * Stored as passed, not copied. If the caller changes the list later, this object's hash
     * changes with it.
     */
    private final List<Long> holidayPortfolioIds;

    public WorkSchHolidayParam(Date startDate, Date endDate, List<Long> holidayPortfolioIds) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.holidayPortfolioIds = holidayPortfolioIds;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public List<Long> getHolidayPortfolioIds() {
        return holidayPortfolioIds;
    }

    /**
     * Both dates and the id list are compared with Objects.equals, so null matches null. Because
     * List.equals is ordered, the same ids in a different order are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WorkSchHolidayParam)) {
            return false;
        }
        WorkSchHolidayParam that = (WorkSchHolidayParam) o;
        return Objects.equals(startDate, that.startDate) && Objects.equals(endDate, that.endDate)
            && Objects.equals(holidayPortfolioIds, that.holidayPortfolioIds);
    }

    /**
     * Built from the same three fields as equals, so equal params always hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(startDate, endDate, holidayPortfolioIds);
    }
}
