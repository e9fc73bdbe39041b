package kd.wtc.wtbd.business.retrieval;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Reads the retrieval configs (entity wtbd_retrievalconfig). */
public class RetrievalConfigHelper {
    private RetrievalConfigHelper() {
    }

    /** Item id -&gt; name of a retrieval config that fetches the item (in its fetch field entry), for the items so used. */
    public static Map<String, String> queryUsedItemConfigMap(Set<String> itemIds) {
        Map<String, String> used = new HashMap<>(itemIds.size());
        QFilter filter = new QFilter("fetchfieldentry.fetchitem", "in",
            itemIds.stream().map(Long::valueOf).collect(Collectors.toList()));
        for (DynamicObject row : new HRBaseServiceHelper("wtbd_retrievalconfig").queryOriginalCollection(
            "name,fetchfieldentry.fetchitem as itemid", filter.toArray())) {
            String itemId = row.getString("itemid");
            if (itemIds.contains(itemId)) {
                used.putIfAbsent(itemId, row.getString("name"));
            }
        }
        return used;
    }
}
