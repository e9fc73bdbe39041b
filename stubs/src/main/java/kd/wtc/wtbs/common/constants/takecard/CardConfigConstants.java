package kd.wtc.wtbs.common.constants.takecard;

/** Working replacement of the maker's take-card config constants: the labels of generated periods. */
public final class CardConfigConstants {
    public static final String WORK_TIME_SEQ = "工作时段";
    public static final String REST_TIME_SEQ = "休息时段";

    private CardConfigConstants() {
    }
}
