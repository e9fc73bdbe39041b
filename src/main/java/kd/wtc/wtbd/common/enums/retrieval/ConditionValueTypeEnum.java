package kd.wtc.wtbd.common.enums.retrieval;

import kd.bos.dataentity.resource.ResManager;

/** What a condition compares with: a fixed value, another retrieval item, a person or an affiliation parameter. */
public enum ConditionValueTypeEnum {
    /**
     * The codes are the stored values; getEnumByCode matches them exactly and case-sensitively.
     */
    TYPE_FIXED("fixed", "固定值"),
    TYPE_FTITEM("fetchitem", "取数项目"),
    TYPE_PERSON("person", "人员参数"),
    TYPE_AFFILIATION("affiliation", "归属参数");

    private final String code;
    private final String desc;

    ConditionValueTypeEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        // The resource key is built from the ordinal, so reordering or inserting constants changes
        // which text each one loads.
        return ResManager.loadKDString(desc, "ConditionValueTypeEnum_" + ordinal(), "wtc-wtbd-common");
    }

    /** The value type of that code, or null. */
    public static ConditionValueTypeEnum getEnumByCode(String code) {
        for (ConditionValueTypeEnum one : values()) {
            if (one.code.equals(code)) {
                return one;
            }
        }
        return null;
    }

    /** The name of that code's value type, or "". */
    public static String getDesc(String code) {
        ConditionValueTypeEnum one = getEnumByCode(code);
        return one == null ? "" : one.getDesc();
    }
}
