package kd.wtc.wtbd.business.retrieval;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbd.common.enums.retrieval.ConditionValueTypeEnum;
import kd.wtc.wtbd.common.vo.retrieval.RetrievalItemCheckResultVo;

/** Reads the retrieval configs (entity wtbd_retrievalconfig). */
public class RetrievalConfigHelper {
    private static final String CONFIG = "wtbd_retrievalconfig";

    private RetrievalConfigHelper() {
    }

    /**
     * Item id -&gt; name of a retrieval config that uses the item: fetches it (in its fetch field entry) or
     * compares a relation row with it (value type retrieval item), for the items so used.
     */
    public static Map<String, String> queryUsedItemConfigMap(Set<String> itemIds) {
        Map<String, String> used = new HashMap<>(itemIds.size());
        // Item ids have to be numeric, because Long.valueOf throws NumberFormatException
        // otherwise.
        QFilter filter = new QFilter("fetchfieldentry.fetchitem", "in",
            itemIds.stream().map(Long::valueOf).collect(Collectors.toList()));
        String itemType = ConditionValueTypeEnum.TYPE_FTITEM.getCode();
        QFilter relation = new QFilter("relationentry.valuetype", "=", itemType).and("relationentry.comparevalue", "in", itemIds);
        HRBaseServiceHelper helper = new HRBaseServiceHelper(CONFIG);
        // One row comes back per entry row of each matching config, so entries holding other items
        // appear too; the contains check keeps only the requested items.
        for (DynamicObject row : helper.queryOriginalCollection("name,fetchfieldentry.fetchitem as itemid", filter.toArray())) {
            String itemId = row.getString("itemid");
            if (itemIds.contains(itemId)) {
                // putIfAbsent keeps the first config found; fetch usage is read before relation
                // usage, so a fetching config's name wins.
                used.putIfAbsent(itemId, row.getString("name"));
            }
        }
        for (DynamicObject row : helper.queryOriginalCollection(
            "name,relationentry.valuetype as valuetype,relationentry.comparevalue as itemid", relation.toArray())) {
            String itemId = row.getString("itemid");
            // Both conditions are checked again per row, because a row of a matching config may
            // carry another value type or value.
            if (itemType.equals(row.getString("valuetype")) && itemIds.contains(itemId)) {
                used.putIfAbsent(itemId, row.getString("name"));
            }
        }
        return used;
    }

    /**
     * The data type a field of a source entity (its type code in the property maps) takes in a config
     * entry: a relation (condition) row compares a boolean as an enum; a fetch field keeps the code.
     */
    public static String getSwitchDataType(String dataType, String entryKey) {
        if ("relationentry".equals(entryKey) && "Boolean".equals(dataType)) {
            return "Enum";
        }
        return dataType;
    }

    /** The retrieval items of these ids: id, name, way, type and parent.grouptype. */
    public static DynamicObject[] selectRetrievalItemList(List<Long> itemIds) {
        return new HRBaseServiceHelper("wtbd_scenefieldcfg").queryOriginalArray("id,name,way,type,parent.grouptype",
            new QFilter[] {new QFilter("id", "in", itemIds)});
    }

    /** The items fetched by the enabled configs other than this one (an item is fetched by one config only). */
    public static List<Long> getRelatedFetchItemIdByFetchConfigId(long configId) {
        // The order follows a HashMap key set and is not defined.
        return new ArrayList<>(fetchedItems(configId).keySet());
    }

    /**
     * Whether an item of this config is already fetched by another enabled config: result "3" with those
     * items' names, else "0".
     */
    public static RetrievalItemCheckResultVo checkBatchFetchItemEnableByIds(List<Long> fetchItemIds, long configId) {
        Map<Long, String> fetched = fetchedItems(configId);
        // The LinkedHashSet keeps the order of fetchItemIds and reports each item once.
        Set<Long> used = fetchItemIds.stream().filter(fetched::containsKey).collect(Collectors.toCollection(LinkedHashSet::new));
        if (used.isEmpty()) {
            return new RetrievalItemCheckResultVo("0", null);
        }
        return new RetrievalItemCheckResultVo("3", new ArrayList<>(itemNames(used).values()));
    }

    /**
     * Whether the items this config's conditions compare with depend, through the configs that fetch them
     * and those configs' own conditions, on an item this config fetches: result "1" with the names of the
     * configs on that chain (this one first), else "0".
     */
    public static RetrievalItemCheckResultVo checkFetchConfigItemCycle(long configId, String configName,
            List<String> relationItemIds, List<Long> fetchItemIds) {
        // Built from every other config, enabled or not; putIfAbsent keeps the first config loaded
        // for each item.
        Map<Long, DynamicObject> fetcherOf = new HashMap<>(16);
        for (DynamicObject config : new HRBaseServiceHelper(CONFIG).loadDynamicObjectArray(
                new QFilter[] {new QFilter("id", "!=", configId)})) {
            for (DynamicObject row : config.getDynamicObjectCollection("fetchfieldentry")) {
                fetcherOf.putIfAbsent(row.getLong("fetchitem.id"), config);
            }
        }
        // The chain starts with this config. dependsOn appends fetcher names on the way down and
        // removes them on dead ends, so a cycle that is found leaves its path here. Example: this
        // config A fetches item 1 and compares with item 2, while config B fetches 2 and compares
        // with 1; the result is "1" with [A, B].
        List<String> chain = new ArrayList<>();
        chain.add(configName);
        boolean cycle = dependsOn(toIds(relationItemIds), new HashSet<>(fetchItemIds), fetcherOf, new HashSet<>(), chain);
        return cycle ? new RetrievalItemCheckResultVo("1", chain) : new RetrievalItemCheckResultVo("0", null);
    }

    private static boolean dependsOn(Collection<Long> itemIds, Set<Long> ownItems, Map<Long, DynamicObject> fetcherOf,
            Set<Long> visited, List<String> chain) {
        for (Long itemId : itemIds) {
            if (ownItems.contains(itemId)) {
                return true;
            }
            DynamicObject config = fetcherOf.get(itemId);
            // An item no other config fetches ends that branch; visited config ids prevent
            // repeated walks and endless loops among the other configs.
            if (config == null || !visited.add(config.getLong("id"))) {
                continue;
            }
            chain.add(config.getString("name"));
            if (dependsOn(conditionItems(config), ownItems, fetcherOf, visited, chain)) {
                return true;
            }
            chain.remove(chain.size() - 1);
        }
        return false;
    }

    /** The items a config's conditions compare with. */
    private static List<Long> conditionItems(DynamicObject config) {
        List<String> ids = new ArrayList<>();
        for (DynamicObject row : config.getDynamicObjectCollection("relationentry")) {
            String value = row.getString("comparevalue");
            if (ConditionValueTypeEnum.TYPE_FTITEM.getCode().equals(row.getString("valuetype")) && value != null) {
                // A compare value may hold several item ids separated by ";".
                for (String id : value.split(";")) {
                    ids.add(id);
                }
            }
        }
        return toIds(ids);
    }

    private static List<Long> toIds(List<String> ids) {
        // Null, blank and non-numeric ids are dropped silently; the rest are trimmed.
        return ids.stream().filter(id -> id != null && id.trim().matches("\\d+")).map(id -> Long.valueOf(id.trim()))
            .collect(Collectors.toList());
    }

    /** Item id -&gt; name of the enabled config other than this one that fetches it. */
    private static Map<Long, String> fetchedItems(long configId) {
        Map<Long, String> fetched = new HashMap<>(16);
        // Only enabled configs count, and this config is excluded so it never conflicts with
        // itself.
        QFilter filter = new QFilter("enable", "=", "1").and("id", "!=", configId);
        for (DynamicObject row : new HRBaseServiceHelper(CONFIG).queryOriginalCollection(
                "name,fetchfieldentry.fetchitem as itemid", new QFilter[] {filter})) {
            long itemId = row.getLong("itemid");
            // Item 0 is skipped, so it is never reported as fetched.
            if (itemId != 0L) {
                fetched.putIfAbsent(itemId, row.getString("name"));
            }
        }
        return fetched;
    }

    private static Map<Long, String> itemNames(Collection<Long> itemIds) {
        Map<Long, String> names = new LinkedHashMap<>(itemIds.size());
        // Each id starts with itself as its name, so an item without a row still appears, in input
        // order.
        itemIds.forEach(id -> names.put(id, String.valueOf(id)));
        for (DynamicObject item : selectRetrievalItemList(new ArrayList<>(itemIds))) {
            names.put(item.getLong("id"), item.getString("name"));
        }
        return names;
    }
}
