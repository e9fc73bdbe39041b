package kd.wtc.wtbs.common.constants.takecard;

/** Working replacement of the maker's take-card rule constants (times in seconds). */
public final class CardRuleConstants {
    /** The end of a take-card day: one day in seconds. */
    public static final int TAKE_CARD_END_TIME_DEFAULT = 86400;

    private CardRuleConstants() {
    }
}
