package kd.wtc.wtbs.common.constants;

import kd.bos.dataentity.resource.ResManager;

/** Working replacement of the maker's common texts; {0} is the operation's name. */
public class WTCBaseKDString {
    public static String getOnlySelectOneTip() {
        return ResManager.loadKDString("只能选择一条数据执行{0}。", "WTCBaseKDString_0", "wtc-wtbs-common");
    }
}
