package kd.wtc.wtbs.common.enums;

/** Working replacement of the maker's application time types: the codes of the applytimetype combo. */
public enum ApplicationTypeEnum {
    TIME_HOUR("C");

    private final String code;

    ApplicationTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
