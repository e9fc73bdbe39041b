package kd.wtc.wtbs.business.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

/** Working replacement of the maker's data-row helper, over the platform stand-in's store. */
public class WTCDynamicObjectUtils {
    /** Id -&gt; name of the entity's rows with those ids. */
    public static Map<Long, String> queryIdNameMap(String entity, List<Long> ids) {
        Map<Long, String> names = new HashMap<>();
        for (DynamicObject row : Store.select(entity, new QFilter[] {new QFilter("id", "in", ids)}, null)) {
            names.put(row.getLong("id"), row.getString("name"));
        }
        return names;
    }
}
