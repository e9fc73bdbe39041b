/*
 * Renders a rule's conditions as read-only HTML in the "htmlap" control when the form binds its
 * data. afterBindData passes the "conditions" custom parameter to getParamValues, which
 * deserializes it and turns each condition into a map of display strings. getParamExpress then
 * turns that list of maps into nested spans. Conditions and expression entries are paired by
 * index, so the expression list must be at least as long as the condition list. Each row is marked
 * for a line break when it closes every bracket opened so far.
 */
package kd.wtc.wtbd.fromplugin.web.scenecfg;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.ruleengine.enums.RuleOperatorEnum;
import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.form.control.Html;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbd.common.constants.scenecfg.SceneCfgConstants;
import kd.wtc.wtbd.common.constants.scenecfg.SceneCfgKDString;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * The SceneCfgConstants interface is implemented but none of its members is referenced in this
 * class.
 */
public class SceneRuleExpressViewPlugin extends HRDynamicFormBasePlugin implements SceneCfgConstants {

    private static final Log LOG = LogFactory.getLog(SceneRuleExpressViewPlugin.class);

    private static final String HTML_SPAN_END = "</span>";

    @Override
    public void afterBindData(EventObject e) {
        // Any exception while parsing or building the HTML is logged and the control keeps its
        // previous content.
        try {
            Map<String, Object> paramValues = getParamValues();
            String htmlStr = getParamExpress(paramValues);
            Html html = this.getView().getControl("htmlap");
            if (html != null){
                html.setConent(htmlStr);
            }
        }catch (Exception e1){
            LOG.error(e1);
        }
    }

    /**
     * Produces one group of spans per map, in list order: left bracket, 【param】, operator, value,
     * right bracket and logic word, all inside one outer div. The "expresses" entry must be
     * present, because a null list fails at the loop.
     */
    private String getParamExpress(Map<String, Object> paramValues) {
        // 参数表达式
        List<Map<String,Object>> paramList = (List<Map<String, Object>>) paramValues.get("expresses");
        // 拼装采集参数表达式
        StringBuilder htmlSb = new StringBuilder("<div>");
        int position = 0;
        for (Map<String,Object> paramMap : paramList) {
            position++;
            // Missing brackets, param and operator become empty spans, so every row keeps the same
            // span structure.
            htmlSb.append("<span class='leftBracket'>").append(ifNullReturnEmpty(paramMap,"leftBracket")).append(HTML_SPAN_END);
            htmlSb.append("<span>【<span class='param'>").append(ifNullReturnEmpty(paramMap,"param")).append("</span>】</span>");
            htmlSb.append("<span class='comparisonOpt'>").append(ifNullReturnEmpty(paramMap,"comparisonOpt")).append(HTML_SPAN_END);
            htmlSb.append("<span>");
            // Value is the only text escaped (in preventXss). An empty value leaves its wrapper
            // span with no inner span.
            String value = (String) paramMap.get("value");
            if(HRStringUtils.isNotEmpty(value)){
                htmlSb.append("<span class='value'>").append(value).append(HTML_SPAN_END);
            }
            htmlSb.append(HTML_SPAN_END);// end value
            htmlSb.append("<span class='rightBracket'>").append(ifNullReturnEmpty(paramMap,"rightBracket")).append(HTML_SPAN_END);
            // The "br" entry is set only when the bracket depth is back to zero; an absent entry
            // parses as false.
            boolean addBr = Boolean.parseBoolean((String) paramMap.get("br"));
            if(addBr){
                htmlSb.append("</br>");
            }
            String logic = (String) paramMap.get("logic");
            // The last condition never shows its logic word, because nothing follows it; with
            // three conditions, position 3 is not below size 3.
            boolean hasNext = position < paramList.size();
            htmlSb.append("<span class='logic'>");
            if(HRStringUtils.isNotEmpty(logic) && hasNext){
                htmlSb.append(logic);
                // A second break after the logic word puts the next top-level group on its own
                // line.
                if(addBr){
                    htmlSb.append("</br>");
                }
            }
            htmlSb.append(HTML_SPAN_END);// end logic
        }
        htmlSb.append("</div>");
        return htmlSb.toString();
    }

    /**
     * Walks the condition list by index and reads the matching expression entry for brackets and
     * logic. It returns a map whose only key is "expresses".
     */
    private Map<String,Object> getParamValues() {
        Map<String, Object> paramValues = Maps.newHashMapWithExpectedSize(16);

        String conditions = this.getView().getFormShowParameter().getCustomParam("conditions");
        // Fails when the parameter is absent or is not a serialized RuleConditionInfo;
        // afterBindData catches and logs that failure.
        RuleConditionInfo conditionInfo = SerializationUtils.fromJsonString(conditions, RuleConditionInfo.class);
        List<ConditionInfo> conditionList = conditionInfo.getConditionList();
        List<ConditionExpressInfo> conditionExpressList = conditionInfo.getConditionExpressList();

        // 表达式
        List<Map<String,Object>> paramList = Lists.newArrayListWithExpectedSize(16);

        // The current bracket depth: each left bracket adds one, each right bracket takes one away.
        int bracketDepth = 0;
        String andDesc = SceneCfgKDString.and();
        String orDesc = SceneCfgKDString.or();
        for (int i = 0; i < conditionList.size(); i++) {
            Map<String,Object> param = Maps.newHashMapWithExpectedSize(16);
            param.put("leftBracket",conditionExpressList.get(i).getLeftBracket());
            param.put("param",conditionList.get(i).getDisplayParam());
            // The stored operator code is mapped to its enum display name.
            param.put("comparisonOpt", RuleOperatorEnum.getEnum(conditionList.get(i).getOperators()).getName());
            param.put("value",preventXss(conditionList.get(i).getDisplayValue()));
            param.put("rightBracket",conditionExpressList.get(i).getRightBracket());
            // A null logical stays null, so no logic word is shown. A trimmed "and" maps to the
            // localized and-text. Anything else, including "or" or a blank string, maps to the
            // or-text.
            if (null == conditionExpressList.get(i).getLogical()){
                param.put("logic",null);
            }else if ("and".equals(conditionExpressList.get(i).getLogical().trim())) {
                param.put("logic",andDesc);
            }else {
                param.put("logic",orDesc);
            }

            // Bracket strings are counted by trimmed length, so "((" adds two. For example, the
            // brackets "((", then ")", then ")" give depths 2, 1 and 0, and only the third row
            // gets a break. A row with no brackets at depth 0 gets a break too.
            if(HRStringUtils.isNotEmpty(conditionExpressList.get(i).getLeftBracket())){
                bracketDepth += conditionExpressList.get(i).getLeftBracket().trim().length();
            }
            if(HRStringUtils.isNotEmpty(conditionExpressList.get(i).getRightBracket())){
                bracketDepth -= conditionExpressList.get(i).getRightBracket().trim().length();
            }
            if(bracketDepth == 0){
                param.put("br","true");
            }
            paramList.add(param);
        }
        paramValues.put("expresses",paramList);
        return paramValues;
    }

    /**
     * Null and empty strings are returned as they are.
     */
    private String preventXss(String str){
        if (HRStringUtils.isEmpty(str)){
            return str;
        }
        // The ampersand is replaced first, so the entities added afterwards are not escaped again:
        // "<" becomes "&lt;", not "&amp;lt;".
        return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }

    private String ifNullReturnEmpty(Map<String,Object> paramMap, String key){
        Object obj = paramMap.get(key);
        if(obj == null){
            return "";
        }else {
            // A non-String value causes a ClassCastException.
            return (String)obj;
        }
    }
}
