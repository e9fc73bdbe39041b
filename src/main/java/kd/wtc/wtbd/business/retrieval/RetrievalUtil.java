package kd.wtc.wtbd.business.retrieval;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;
import kd.wtc.wtbd.common.constants.retrieval.WTCDataTypeEnum;

/** Helpers of the retrieval forms: the data upgrade state and the metadata of source entities. */
public class RetrievalUtil {
    /** The management console's list of data upgrade tasks still running (comma-separated task ids). */
    public static final String UNFINISHED_UPGRADES = "wtc.upgrade.unfinished";

    /**
     * Keyed by field data type. Each value lists the retrieval item types that type allows, one
     * per type now.
     */
    private static final Map<String, List<String>> ITEM_TYPES = new HashMap<>(8);

    static {
        ITEM_TYPES.put("Id", Arrays.asList("dynamicObject"));
        ITEM_TYPES.put("String", Arrays.asList("string"));
        ITEM_TYPES.put("BigDecimal", Arrays.asList("number"));
        ITEM_TYPES.put("Date", Arrays.asList("date"));
        ITEM_TYPES.put("Enum", Arrays.asList("enum"));
        ITEM_TYPES.put("Boolean", Arrays.asList("boolean"));
    }

    private RetrievalUtil() {
    }

    /** Whether none of these data upgrade tasks is still running. */
    public static boolean isUpgradeFinished(String... upgradeIds) {
        // With the property unset, no task counts as running. Ids are compared whole and
        // untrimmed, so "a, b" holds " b" and not "b". An empty argument list gives true.
        List<String> running = Arrays.asList(System.getProperty(UNFINISHED_UPGRADES, "").split(","));
        return Arrays.stream(upgradeIds).noneMatch(running::contains);
    }

    /**
     * The type of an entity given by its number (the id of its bos_entityobject row); null where the entity
     * is unknown.
     */
    public static MainEntityType getDataEntityType(String entityId) {
        // Null or empty never reaches the metadata cache.
        if (entityId == null || entityId.isEmpty()) {
            return null;
        }
        return EntityMetadataCache.getDataEntityType(entityId);
    }

    /**
     * The type of the entity that holds the last field of a dotted path from an entity, following base-data
     * fields ("org.parent.name" holds "name" in the type org.parent refers to); null where one is unknown.
     */
    public static MainEntityType getDataEntityType(String entityId, String fieldPath) {
        MainEntityType type = getDataEntityType(entityId);
        // A null path gives no segments, so the entity's own type comes back. The loop stops
        // before the last segment: "org.parent.name" steps through org and parent, and plain
        // "name" stays on the entity.
        String[] fields = fieldPath == null ? new String[0] : fieldPath.split("\\.");
        for (int i = 0; type != null && i < fields.length - 1; i++) {
            IDataEntityProperty prop = type.getAllFields().get(fields[i]);
            // Only base-data fields can be stepped through. Any other field, or an unknown name,
            // before the last segment gives null.
            if (!(prop instanceof BasedataProp)) {
                return null;
            }
            type = EntityMetadataCache.getDataEntityType(((DynamicProperty) prop).getRefEntity());
        }
        return type;
    }

    /** A combo field's captions by value, from the entity's metadata. */
    public static Map<String, LocaleString> getComboItemLocaleMap(String entityNumber, String field) {
        // The map stays empty where the entity or field is unknown or the field is not a combo.
        Map<String, LocaleString> captions = new HashMap<>(4);
        MainEntityType type = getDataEntityType(entityNumber);
        IDataEntityProperty prop = type == null ? null : type.getProperty(field);
        if (prop instanceof ComboProp) {
            for (ValueMapItem item : ((ComboProp) prop).getComboItems()) {
                captions.put(item.getValue(), item.getName());
            }
        }
        return captions;
    }

    /** The retrieval item types that may take a field of that data type (Id, String, BigDecimal, Date, Enum, Boolean). */
    public static List<String> getItemTypeList(String dataType) {
        List<String> types = ITEM_TYPES.get(dataType);
        // A copy is returned so callers may change it without touching the shared table. An
        // unknown data type gives an empty list.
        return types == null ? new ArrayList<>(0) : new ArrayList<>(types);
    }

    /**
     * The stored data type of the field at a dotted path of an entity ("org.id" is the referenced entity's
     * key), following base-data fields and entries; OTHER where the path is unknown.
     */
    public static WTCDataTypeEnum getTypePropertyDataTypeByPath(String entityId, String keyPath) {
        IDataEntityType type = getDataEntityType(entityId);
        // A query entity is looked up through the main entity it is built on.
        if (type instanceof QueryEntityType) {
            type = getDataEntityType(((QueryEntityType) type).getEntityName());
        }
        IDataEntityProperty prop = null;
        // Each segment is looked up in the type reached so far. Base-data fields step into the
        // referenced type, entries into their row type, and anything else ends the walk. Where
        // segments remain after that, the result is OTHER. In "org.id", org steps into the
        // referenced entity and its id field decides.
        for (String segment : keyPath.split("\\.")) {
            if (type == null) {
                return WTCDataTypeEnum.OTHER;
            }
            prop = type.getProperties().get(segment);
            if (prop instanceof BasedataProp) {
                type = ((BasedataProp) prop).getComplexType();
            } else if (prop instanceof EntryProp) {
                type = ((EntryProp) prop).getItemType();
            } else {
                type = null;
            }
        }
        // Only the last segment's property decides. Combo values are stored as text. A base-data
        // field at the end gives OTHER.
        if (prop instanceof TextProp || prop instanceof ComboProp) {
            return WTCDataTypeEnum.TEXT;
        } else if (prop instanceof DecimalProp || prop instanceof IntegerProp || prop instanceof LongProp) {
            return WTCDataTypeEnum.NUMBER;
        } else if (prop instanceof DateTimeProp) {
            return WTCDataTypeEnum.DATE;
        } else if (prop instanceof BooleanProp) {
            return WTCDataTypeEnum.BOOLEAN;
        }
        return WTCDataTypeEnum.OTHER;
    }
}
