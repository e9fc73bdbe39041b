package kd.wtc.wtbd.common.takecard;

import kd.bos.dataentity.resource.ResManager;

/**
 * Texts of the take-card pages.
 */
public class TakeCardKDString {
    private TakeCardKDString() {
    }

    /** The label of a work period, put before its number. */
    public static String workTime() {
        // The resource key is fixed, not ordinal-based, so reordering these methods changes no
        // text.
        return ResManager.loadKDString("工作时段", "TakeCardKDString_0", "wtc-wtbd-common");
    }

    /** The label of a rest period, put before its number. */
    public static String restTime() {
        return ResManager.loadKDString("休息时段", "TakeCardKDString_1", "wtc-wtbd-common");
    }
}
