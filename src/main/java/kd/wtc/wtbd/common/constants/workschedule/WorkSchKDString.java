package kd.wtc.wtbd.common.constants.workschedule;

import kd.bos.dataentity.resource.ResManager;

/** The localized texts of the work-schedule forms. */
public class WorkSchKDString {
    /**
     * The resource project of every text here.
     */
    private static final String PROJECT = "wtc-wtbd-common";

    private WorkSchKDString() {
    }

    /** The link text of a batch row that opens the revise page of its holiday conflicts. */
    public static String getReviseOpText() {
        return ResManager.loadKDString("调整", "WorkSchKDString_0", PROJECT);
    }

    public static String getTimePeriodCrossErrTip() {
        // Shown when entered time periods cross each other.
        return ResManager.loadKDString("时间段存在交叉，请重新填写。", "WorkSchKDString_1", PROJECT);
    }

    public static String getSpecialDateInputTip() {
        // Shown when special shift-off is chosen before any special date is entered.
        return ResManager.loadKDString("调整为特殊调休时，请先录入特殊日期。", "WorkSchKDString_2", PROJECT);
    }

    /** {0} weekday, {1} shift-off type, {2} from type, {3} to type, {4} to type's date property. */
    public static String getDateTypeCombinationShiftOffTrimDesc() {
        // Placeholders stay in the text. The caller fills them in the order listed above.
        return ResManager.loadKDString("{0}、{1}且日期类型为{2}时，调整为{3}（{4}）。", "WorkSchKDString_3", PROJECT);
    }

    /** {0} weekday, {1} shift-off type, {2} from type. */
    public static String getDateTypeCombinationShiftOffNoTrimDesc() {
        return ResManager.loadKDString("{0}、{1}且日期类型为{2}时，不调整。", "WorkSchKDString_4", PROJECT);
    }

    /** {0} weekday, {1} from type, {2} to type, {3} to type's date property. */
    public static String getDateTypeCombinationTrimDesc() {
        return ResManager.loadKDString("{0}且日期类型为{1}时，调整为{2}（{3}）。", "WorkSchKDString_5", PROJECT);
    }

    /** {0} weekday, {1} from type. */
    public static String getDateTypeCombinationNoTrimDesc() {
        return ResManager.loadKDString("{0}且日期类型为{1}时，不调整。", "WorkSchKDString_6", PROJECT);
    }
}
