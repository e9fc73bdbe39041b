/*
 * Supplies the localized tips of the shift form checks, loaded from the "wtc-wtbd-common" project.
 * mustFillTip is the only one that takes an argument.
 */
package kd.wtc.wtbd.common.constants.shift;

import kd.bos.dataentity.resource.ResManager;

/**
 * 班次的多语言提示
 */
public class ShiftKDString {

    private static final String PROJECT = "wtc-wtbd-common";

    private ShiftKDString() {
    }

    /**
     * fieldDisplayName is passed to loadKDString for {0}, giving a "please fill in" tip that names
     * the field.
     */
    public static String mustFillTip(String fieldDisplayName) {
        return ResManager.loadKDString("请填写“{0}”。", "ShiftKDString_0", PROJECT, fieldDisplayName);
    }

    /**
     * The three overtime tips below limit the in-shift overtime start: not before the shift start,
     * not before the latest rest end, and before the overtime end.
     */
    public static String shiftInOtStartBeforeShiftStartTip() {
        return ResManager.loadKDString("班内加班开始时点不能早于上班时点。", "ShiftKDString_1", PROJECT);
    }

    public static String shiftInOtStartBeforeLastRestTip() {
        return ResManager.loadKDString("班内加班开始时点不能早于最晚休息结束时点。", "ShiftKDString_2", PROJECT);
    }

    public static String shiftInOtStartAfterShiftEndTip() {
        return ResManager.loadKDString("班内加班开始时点必须早于班内加班结束时点。", "ShiftKDString_3", PROJECT);
    }
}
