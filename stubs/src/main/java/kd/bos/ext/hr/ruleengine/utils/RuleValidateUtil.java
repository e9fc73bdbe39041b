package kd.bos.ext.hr.ruleengine.utils;

import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;

/**
 * Stand-in for the rule engine's condition check: the JSON must hold conditions, each with a parameter,
 * an operator and a value (none for "is_null"/"is_not_null"), linked by "and"/"or", brackets matched.
 */
public final class RuleValidateUtil {
    private RuleValidateUtil() {
    }

    public static RuleValidateInfo validCondition(String json) {
        RuleValidateInfo info = new RuleValidateInfo();
        RuleConditionInfo rule;
        try {
            rule = json == null || json.trim().isEmpty() ? null : JSON.parseObject(json, RuleConditionInfo.class);
        } catch (JSONException e) {
            info.getMsgList().add("条件格式不正确。");
            return info;
        }
        if (rule == null || rule.getConditionList() == null || rule.getConditionList().isEmpty()) {
            info.getMsgList().add("请设置条件。");
            return info;
        }
        List<ConditionInfo> conditions = rule.getConditionList();
        List<ConditionExpressInfo> expresses = rule.getConditionExpressList();
        int depth = 0;
        for (int i = 0; i < conditions.size(); i++) {
            ConditionInfo c = conditions.get(i);
            String row = "第" + (i + 1) + "行：";
            if (isBlank(c.getParam())) {
                info.getMsgList().add(row + "请选择参数。");
            }
            if (isBlank(c.getOperators())) {
                info.getMsgList().add(row + "请选择比较符。");
            } else if (isBlank(c.getValue()) && !c.getOperators().endsWith("null")) {
                info.getMsgList().add(row + "请填写值。");
            }
            ConditionExpressInfo e = expresses == null || expresses.size() <= i ? null : expresses.get(i);
            if (e != null) {
                depth += count(e.getLeftBracket(), '(') - count(e.getRightBracket(), ')');
                if (depth < 0) {
                    info.getMsgList().add(row + "括号不匹配。");
                    depth = 0;
                }
            }
            String logical = e == null || e.getLogical() == null ? "" : e.getLogical().trim();
            if (i < conditions.size() - 1 && !"and".equals(logical) && !"or".equals(logical)) {
                info.getMsgList().add(row + "请选择“并且”或“或者”。");
            }
        }
        if (depth != 0) {
            info.getMsgList().add("括号不匹配。");
        }
        return info;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int count(String s, char c) {
        return s == null ? 0 : (int) s.chars().filter(ch -> ch == c).count();
    }
}
