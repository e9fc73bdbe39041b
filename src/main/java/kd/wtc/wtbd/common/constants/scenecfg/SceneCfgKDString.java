/*
 * Supplies the localized texts of the scene config and retrieval group checks, loaded from the
 * "wtc-wtbd-common" project under the keys SceneCfgKDString_0 to _5. Four are error messages and
 * two are the bare words "and" and "or".
 */
package kd.wtc.wtbd.common.constants.scenecfg;

import kd.bos.dataentity.resource.ResManager;

/** The texts of the scene configs and retrieval groups. */
public class SceneCfgKDString {
    private static final String PROJECT = "wtc-wtbd-common";

    private SceneCfgKDString() {
    }

    /**
     * The message that the retrieval feature is not switched on, so the page cannot be opened.
     */
    public static String grayscaleStatusIsClosed() {
        return ResManager.loadKDString("取数功能未开启，无法打开该页面。", "SceneCfgKDString_0", PROJECT);
    }

    public static String isFiledItem() {
        return ResManager.loadKDString("上级为取数项目，不能保存。", "SceneCfgKDString_1", PROJECT);
    }

    /**
     * Raised when the parent group's type is field, because such a group takes no children.
     */
    public static String isAttItem() {
        return ResManager.loadKDString("上级分组的类型为字段，不能添加下级。", "SceneCfgKDString_2", PROJECT);
    }

    public static String groupTypeDiff() {
        return ResManager.loadKDString("分组类型与上级分组的类型不一致。", "SceneCfgKDString_3", PROJECT);
    }

    /**
     * The single word "and", with no placeholder; or() below is its counterpart.
     */
    public static String and() {
        return ResManager.loadKDString("并且", "SceneCfgKDString_4", PROJECT);
    }

    public static String or() {
        return ResManager.loadKDString("或者", "SceneCfgKDString_5", PROJECT);
    }
}
