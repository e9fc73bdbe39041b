package kd.wtc.wtbs.common.enums.workschedule;

/** Working replacement of the maker's preset date types: the special rest (swap) date type and its id. */
public enum DateTypeEnum {
    REST_SPECIAL(1040L);

    private final long id;

    DateTypeEnum(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
