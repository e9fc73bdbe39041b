/*
 * Maps date property ids to their names with a single query on wtbd_dateproperty.
 */
package kd.wtc.wtbd.business.dateattr;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Date properties (`wtbd_dateproperty`: work day, off day, ...). */
public class DateAttributeServices {
    private DateAttributeServices() {
    }

    /** Date property id -&gt; name. */
    public static Map<Long, String> queryDateAttributeName(Set<Long> ids) {
        Map<Long, String> names = new HashMap<>(ids.size());
        // One query with an in filter; ids that have no row are simply absent from the map, and a
        // null set fails earlier at ids.size().
        for (DynamicObject row : new HRBaseServiceHelper("wtbd_dateproperty").query("id,name",
            new QFilter[] {new QFilter("id", "in", ids)})) {
            names.put(row.getLong("id"), row.getString("name"));
        }
        return names;
    }
}
