package kd.wtc.wtbd.business.retrieval;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Reads retrieval items (category "1" rows of wtbd_scenefieldcfg) and where they are used. */
public class RetrievalItemHelper {
    /**
     * Both this and SceneCfgHelper read the same entity; only rows with category "1" count as
     * retrieval items here.
     */
    private static final HRBaseServiceHelper ITEM_HELPER = new HRBaseServiceHelper("wtbd_scenefieldcfg");
    /** The attendance formula sets; their expression names retrieval items by unique code. */
    private static final HRBaseServiceHelper FORMULA_HELPER = new HRBaseServiceHelper("wtbd_formulaset");

    private RetrievalItemHelper() {
    }

    /** The id of the item's retrieval config, 0 if it has none. */
    public static long getConfigIdById(Long id) {
        DynamicObject item = ITEM_HELPER.queryOriginalOne("id,config", id);
        // A missing row also gives 0, so callers cannot tell "no item" from "item without config".
        return item == null ? 0L : item.getLong("config");
    }

    /** The ids of the groups that hold at least one item. */
    public static List<Long> getGroupIdsHasItems() {
        // The linked set drops a group that holds several items and keeps the order the rows
        // arrive in. Parent 0 means the item sits in no group.
        Set<Long> groupIds = new LinkedHashSet<>();
        for (DynamicObject item : ITEM_HELPER.queryOriginalCollection("parent", new QFilter("category", "=", "1").toArray())) {
            if (item.getLong("parent") != 0L) {
                groupIds.add(item.getLong("parent"));
            }
        }
        return new ArrayList<>(groupIds);
    }

    /** Item id -&gt; name of a formula set whose expression uses the item's unique code, for the items so used. */
    public static Map<Long, String> checkUsedByFormula(Map<Long, String> idToUnicode) {
        Map<Long, String> used = new HashMap<>(idToUnicode.size());
        // Every formula set is read, with no filter, on each call.
        for (DynamicObject formulaSet : FORMULA_HELPER.queryOriginalCollection("name,expression", new QFilter[0])) {
            String expression = formulaSet.getString("expression");
            if (expression == null) {
                continue;
            }
            idToUnicode.forEach((id, unicode) -> {
                // An item already found keeps the first set's name; later sets never overwrite it.
                // Items without a code are skipped.
                if (unicode != null && !used.containsKey(id)
                    && Pattern.compile("(?<![\\w$])" + Pattern.quote(unicode) + "(?![\\w$])").matcher(expression).find()) {
                    used.put(id, formulaSet.getString("name"));
                }
            });
        }
        return used;
    }
}
