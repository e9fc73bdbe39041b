package kd.wtc.wtbd.common.enums.retrieval;

/**
 * Output mode of a retrieval config (combo outputmode).
 */
public enum OutputModeEnum {
    /** one value per fetch field */
    ONE("1"),
    /** all values as one array item */
    MORE("2");

    /**
     * The combo's stored value; it differs from both the constant's name and its ordinal.
     */
    private final String code;

    OutputModeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
