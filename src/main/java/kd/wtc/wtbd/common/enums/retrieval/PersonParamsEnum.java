package kd.wtc.wtbd.common.enums.retrieval;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;

/** The person parameters a condition may compare with: filled from the person being calculated. */
public enum PersonParamsEnum {
    ATT_PERSON("attperson", "考勤人员"),
    ATT_FILE("attfile", "考勤档案"),
    /**
     * This code is "org", unlike the "att" prefix of the other two codes.
     */
    ATT_ORG("org", "考勤管理组织");

    private final String code;
    private final String desc;

    PersonParamsEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        // The resource key follows the ordinal, so a constant inserted before the end shifts the
        // keys of those after it.
        return ResManager.loadKDString(desc, "PersonParamsEnum_" + ordinal(), "wtc-wtbd-common");
    }

    public static List<PersonParamsEnum> getPersonParams() {
        // A fixed-size view of a fresh values() array: adding or removing elements throws, and
        // callers cannot alter the constants.
        return Arrays.asList(values());
    }

    /** The name of that code's parameter, or "". */
    public static String getDesc(String code) {
        for (PersonParamsEnum one : values()) {
            if (one.code.equals(code)) {
                return one.getDesc();
            }
        }
        return "";
    }
}
