package kd.wtc.wtbs.business.workschedule.datetypeadj;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;

/** Working replacement of the maker's date-type adjustment service, over the stored wtbd_datetypeadj rows. */
public class DateTypeAdjService {
    private static final DateTypeAdjService INSTANCE = new DateTypeAdjService();

    public static DateTypeAdjService getInstance() {
        return INSTANCE;
    }

    /** The special date linked to the adjustment, 0 when none. */
    public Long getSpecialDateId(Long adjId) {
        DynamicObject adj = Store.find("wtbd_datetypeadj", adjId);
        return adj == null ? 0L : adj.getLong("specialdate.id");
    }
}
