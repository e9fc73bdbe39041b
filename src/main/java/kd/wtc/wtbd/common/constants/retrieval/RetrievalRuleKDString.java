/*
 * Supplies the localized messages of the retrieval rule parameter checks. Each is loaded by
 * ResManager.loadKDString from this project under its own key. No arguments are passed here, so
 * filling any {n} placeholder is left to the caller.
 */
package kd.wtc.wtbd.common.constants.retrieval;

import kd.bos.dataentity.resource.ResManager;

/** The texts of the retrieval rule parameters. */
public class RetrievalRuleKDString {
    /**
     * The resource project that every text in this class is loaded from; each key is the class
     * name plus an index.
     */
    private static final String PROJECT = "wtc-wtbd-common";

    private RetrievalRuleKDString() {
    }

    public static String paramsNameExists() {
        return ResManager.loadKDString("参数名称“{0}”已存在，请修改。", "RetrievalRuleKDString_0", PROJECT);
    }

    public static String displayNameExists() {
        return ResManager.loadKDString("显示名称“{0}”重复，请修改。", "RetrievalRuleKDString_1", PROJECT);
    }

    /**
     * Four placeholders: two retrieval items, each given by two values, that read the same field
     * of the same object.
     */
    public static String sameFieldListFromOneObject() {
        return ResManager.loadKDString("取数项目“{0} {1}”与“{2} {3}”取自同一对象的同一字段，请删除其一。",
            "RetrievalRuleKDString_2", PROJECT);
    }

    public static String firstSelectObj() {
        return ResManager.loadKDString("请先选择取数对象。", "RetrievalRuleKDString_3", PROJECT);
    }
}
