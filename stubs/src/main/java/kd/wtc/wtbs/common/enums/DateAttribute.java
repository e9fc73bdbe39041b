package kd.wtc.wtbs.common.enums;

/** Working replacement of the maker's date properties: the number and id of the work-day and off-day properties. */
public enum DateAttribute {
    WORKDAY("DS-0001", 1L), OFFDAY("DS-0002", 2L);

    private final String code;
    private final long id;

    DateAttribute(String code, long id) {
        this.code = code;
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public long getId() {
        return id;
    }
}
