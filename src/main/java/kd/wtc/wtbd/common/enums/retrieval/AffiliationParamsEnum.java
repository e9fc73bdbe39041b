package kd.wtc.wtbd.common.enums.retrieval;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;

/** The affiliation date parameters a date condition may compare with: filled from the day being calculated. */
public enum AffiliationParamsEnum {
    AFFILIATION_DATE("affiliationdate", "归属日期"),
    PERIOD_START("periodstartdate", "归属期间开始日期"),
    PERIOD_END("periodenddate", "归属期间结束日期");

    private final String code;
    private final String desc;

    AffiliationParamsEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        // The resource key uses the ordinal. Reordering the constants would move each one onto
        // another translation.
        return ResManager.loadKDString(desc, "AffiliationParamsEnum_" + ordinal(), "wtc-wtbd-common");
    }

    public static List<AffiliationParamsEnum> getAffiliationParams() {
        // The list has a fixed size.
        return Arrays.asList(values());
    }

    /** The name of that code's parameter, or "". */
    public static String getDesc(String code) {
        for (AffiliationParamsEnum one : values()) {
            // A null or unknown code matches nothing.
            if (one.code.equals(code)) {
                return one.getDesc();
            }
        }
        return "";
    }
}
