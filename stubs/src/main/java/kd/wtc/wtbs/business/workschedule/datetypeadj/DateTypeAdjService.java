package kd.wtc.wtbs.business.workschedule.datetypeadj;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;
import kd.wtc.wtbs.common.model.workschdule.datetypeadj.DateTypeAdj;

/**
 * Working replacement of the maker's date-type adjustment service over the stand-in's store: a
 * `wtbd_datetypeadj` row's entry `entryentity` holds the rules (dayofweek "1".."7" or empty,
 * fromdatetype, todatetype; a `wtbd_datetype` row has its dateproperty).
 */
public class DateTypeAdjService {
    private static final DateTypeAdjService INSTANCE = new DateTypeAdjService();

    public static DateTypeAdjService getInstance() {
        return INSTANCE;
    }

    /** The adjustment of that id, or null when there is none. */
    public DateTypeAdj getDateTypeAdj(long id) {
        DynamicObject row = id == 0L ? null : Store.find("wtbd_datetypeadj", id);
        if (row == null) {
            return null;
        }
        DateTypeAdj adj = new DateTypeAdj(id);
        for (DynamicObject rule : row.getDynamicObjectCollection("entryentity")) {
            DynamicObject to = Store.find("wtbd_datetype", rule.getLong("todatetype"));
            adj.addRule(rule.getInt("dayofweek"), rule.getLong("fromdatetype"), rule.getLong("todatetype"),
                to == null ? 0L : to.getLong("dateproperty"));
        }
        return adj;
    }

    public Map<Long, DateTypeAdj> getDateTypeAdjMap(Collection<Long> ids) {
        Map<Long, DateTypeAdj> result = new HashMap<>();
        for (Long id : ids) {
            DateTypeAdj adj = getDateTypeAdj(id == null ? 0L : id);
            if (adj != null) {
                result.put(id, adj);
            }
        }
        return result;
    }
}
