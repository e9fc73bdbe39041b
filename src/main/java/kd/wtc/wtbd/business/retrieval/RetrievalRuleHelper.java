package kd.wtc.wtbd.business.retrieval;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Reads the condition rules (entity wtbd_conditionrule) that use retrieval parameters. */
public class RetrievalRuleHelper {
    private static final HRBaseServiceHelper RULE_HELPER = new HRBaseServiceHelper("wtbd_conditionrule");

    private RetrievalRuleHelper() {
    }

    /**
     * Whether a condition of the rule compares one of these parameters (parameter key -&gt; item id); the rule
     * keeps its conditions as a RuleConditionInfo JSON. An unsaved rule (id 0) uses none.
     */
    public static boolean checkRetrievalItemUsedByCt(Map<String, String> paramKeyToItemId, long ruleId) {
        // Id 0 skips the query.
        DynamicObject rule = ruleId == 0L ? null : RULE_HELPER.queryOriginalOne("id,conditions", ruleId);
        String conditions = rule == null ? null : rule.getString("conditions");
        // A rule without stored conditions counts as using no parameter.
        if (conditions == null || conditions.isEmpty()) {
            return false;
        }
        RuleConditionInfo info = SerializationUtils.fromJsonString(conditions, RuleConditionInfo.class);
        for (ConditionInfo condition : info.getConditionList()) {
            // Only the map's keys are compared; the item ids in its values are not read here.
            if (paramKeyToItemId.containsKey(condition.getParam())) {
                return true;
            }
        }
        return false;
    }
}
