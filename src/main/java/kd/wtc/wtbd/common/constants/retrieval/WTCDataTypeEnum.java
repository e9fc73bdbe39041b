package kd.wtc.wtbd.common.constants.retrieval;

/**
 * Storage data type of an entity property as the retrieval reads it.
 */
public enum WTCDataTypeEnum {
    /**
     * The declaration order fixes each constant's ordinal.
     */
    TEXT, NUMBER, DATE, BOOLEAN, OTHER
}
