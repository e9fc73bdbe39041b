package kd.wtc.wtbd.common.enums.retrieval;

/**
 * Fetch mode of a retrieval config (combo fetchmode).
 */
public enum FetchModeEnum {
    /** reads the fetch source from the database */
    DATABASE("1"),
    /** reads the fetch source from the calculation context */
    CONTEXT("2");

    /**
     * The combo's stored value, "1" or "2"; compare stored data with getCode(), not with the
     * constant's name.
     */
    private final String code;

    FetchModeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
