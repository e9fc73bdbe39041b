package kd.wtc.wtbd.common.constants.workschedule;

import kd.bos.dataentity.resource.ResManager;

/** The localized texts of the work-schedule forms. */
public class WorkSchKDString {
    private static final String PROJECT = "wtc-wtbd-common";

    private WorkSchKDString() {
    }

    /** The link text of a batch row that opens the revise page of its holiday conflicts. */
    public static String getReviseOpText() {
        return ResManager.loadKDString("调整", "WorkSchKDString_0", PROJECT);
    }
}
