/*
 * Maps each required cell key of a condition row to a localized caption, so a must-fill message
 * can name the cell by its shown text; getDesc is the only lookup.
 */
package kd.wtc.wtbd.common.enums.retrieval;

import kd.bos.dataentity.resource.ResManager;

/**
 * Required cells of a relation (condition) row and their captions.
 */
public enum RetrievalConditionEntryFieldEnum {
    CONDITION("condition", "判断条件", "RetrievalConditionEntryFieldEnum_0"),
    VALUETYPE("valuetype", "比较值类型", "RetrievalConditionEntryFieldEnum_1"),
    COMPAREVALUE("comparevalue", "比较值", "RetrievalConditionEntryFieldEnum_2");

    private final String fieldKey;
    private final String desc;
    private final String resKey;

    RetrievalConditionEntryFieldEnum(String fieldKey, String desc, String resKey) {
        this.fieldKey = fieldKey;
        this.desc = desc;
        this.resKey = resKey;
    }

    /**
     * Scans the three constants in order; each caption loads under its constant's own resource
     * key, so reordering constants keeps every caption on its key.
     */
    public static String getDesc(String fieldKey) {
        for (RetrievalConditionEntryFieldEnum one : values()) {
            if (one.fieldKey.equals(fieldKey)) {
                return ResManager.loadKDString(one.desc, one.resKey, "wtc-wtbd-common");
            }
        }
        // A key with no constant, including null, is returned as it stands, so null in gives null
        // out.
        return fieldKey;
    }
}
