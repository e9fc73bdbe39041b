package kd.wtc.wtbs.wtbd.common.enums;

/** Working replacement of the maker's reference days of an off-schedule take-card range. */
public enum TakeCardRuleRefDayEnum {
    PREVIOUS_DAY("Q"), CURRENT_DAY("D"), NEXT_DAY("C");

    public final String refDay;

    TakeCardRuleRefDayEnum(String refDay) {
        this.refDay = refDay;
    }
}
