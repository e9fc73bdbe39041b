package kd.wtc.wtbd.business.datetype;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Date types (`wtbd_datetype`, each with its date property `dateproperty`). */
public class DateTypeServices {
    private static final HRBaseServiceHelper DATE_TYPE = new HRBaseServiceHelper("wtbd_datetype");

    private DateTypeServices() {
    }

    /** Date type id -&gt; name. */
    public static Map<Long, String> queryDateAttributeName(Set<Long> ids) {
        Map<Long, String> names = new HashMap<>(ids.size());
        for (DynamicObject row : DATE_TYPE.query("id,name", new QFilter[] {new QFilter("id", "in", ids)})) {
            names.put(row.getLong("id"), row.getString("name"));
        }
        return names;
    }

    /** The date property of a date type, 0 when the type is unknown. */
    public static long queryDatePropertyId(long dateTypeId) {
        DynamicObject row = DATE_TYPE.queryOne(dateTypeId);
        return row == null ? 0L : row.getLong("dateproperty");
    }

    /** The default date type of a date property: its enabled date type of the lowest id, 0 when none. */
    public static long queryDefaultDateTypeId(long datePropertyId) {
        long best = 0L;
        for (DynamicObject row : DATE_TYPE.query("id", new QFilter[] {new QFilter("dateproperty", "=", datePropertyId)})) {
            if (!"0".equals(row.getString("enable")) && (best == 0L || row.getLong("id") < best)) {
                best = row.getLong("id");
            }
        }
        return best;
    }
}
