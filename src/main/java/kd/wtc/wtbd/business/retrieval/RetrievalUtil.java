package kd.wtc.wtbd.business.retrieval;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Helpers of the retrieval forms: the data upgrade state and the metadata of source entities. */
public class RetrievalUtil {
    /** The management console's list of data upgrade tasks still running (comma-separated task ids). */
    public static final String UNFINISHED_UPGRADES = "wtc.upgrade.unfinished";

    private RetrievalUtil() {
    }

    /** Whether none of these data upgrade tasks is still running. */
    public static boolean isUpgradeFinished(String... upgradeIds) {
        List<String> running = Arrays.asList(System.getProperty(UNFINISHED_UPGRADES, "").split(","));
        return Arrays.stream(upgradeIds).noneMatch(running::contains);
    }

    /**
     * The type of an entity given by its metadata record's id (a bos_entityobject row) or by its number;
     * null where the entity is unknown.
     */
    public static MainEntityType getDataEntityType(String entityId) {
        if (entityId == null || entityId.isEmpty()) {
            return null;
        }
        String number = entityId;
        if (entityId.matches("\\d+")) {
            DynamicObject entityObject = new HRBaseServiceHelper("bos_entityobject").queryOriginalOne("id,number",
                Long.parseLong(entityId));
            if (entityObject != null) {
                number = entityObject.getString("number");
            }
        }
        return EntityMetadataCache.getDataEntityType(number);
    }

    /**
     * The type of the entity that holds the last field of a dotted path from an entity, following base-data
     * fields ("org.parent.name" holds "name" in the type org.parent refers to); null where one is unknown.
     */
    public static MainEntityType getDataEntityType(String entityId, String fieldPath) {
        MainEntityType type = getDataEntityType(entityId);
        String[] fields = fieldPath == null ? new String[0] : fieldPath.split("\\.");
        for (int i = 0; type != null && i < fields.length - 1; i++) {
            IDataEntityProperty prop = type.getAllFields().get(fields[i]);
            if (!(prop instanceof BasedataProp)) {
                return null;
            }
            type = EntityMetadataCache.getDataEntityType(((DynamicProperty) prop).getRefEntity());
        }
        return type;
    }
}
