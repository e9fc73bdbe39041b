/*
 * Drives the retrieval-rule parameter forms through run scripts loaded by
 * RetrievalGroupItemTest.script. The printed traces are checked with assertLines, and assertFalse
 * on the raw text covers things that must not appear. The tests cover the parameter dialog, the
 * item picker trees, the combo value input, the field tree and the rule-expression view. Expected
 * fragments are taken from the trace as printed, so they include the Chinese prompts the forms
 * show and the filter text they build.
 */
package kd.wtc.wtbd.fromplugin.web.retrieval;

import static kd.wtc.wtbd.fromplugin.RunScripts.assertLines;
import static kd.wtc.wtbd.fromplugin.web.retrieval.RetrievalGroupItemTest.script;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** Retrieval rule parameters and the retrieval dialogs: the run scripts under examples/retrieval. */
class RetrievalRuleParamTest {
    @Test
    void parameterDialogKeepsNameChecksDeletesImportsAndConfirms() {
        String out = script("rule-param");
        // The dialog keeps the typed number and name, locks row 0, and builds the picker filter
        // from group type and from included and excluded ids. Before it asks for confirmation, it
        // refuses to delete with nothing selected, preset data, or an item already in use.
        assertLines(out, "value inputnumber = ct", "value inputnumber = att", "value inputname = 考勤参数", "rows locked entryentity: [0]",
            "(numberx not in [\"fm\"]) and (grouptype = 1) and (id in [11, 10, 20]) and (id not in [30])]",
            "请选择要执行的数据。", "预置数据禁止删除。", "notification (error): 取数项目已被使用，禁止删除",
            "confirm OKCancel (PAGE_CALL_BACK_FROM_CONFIRMDELETE)",
            "value inputobject = #11 条件子分组", "confirm OKCancel (PAGE_CALL_BACK_FROM_CONFIRMCHANGEGROUP)",
            "value inputobject = #10 条件分组",
            "form shown: wtbd_sceneparamprop ADDNEW Modal params={entityId=10, value=[{fName=部门, fDName=班次类型, id=101",
            "presetFieldIdList=[\"101\"]} callback=wtbd_sceneparamprop",
            "取数项目“late 迟到次数”与“offnum2 下班次数2”取自同一对象的同一字段，请删除其一。", "显示名称“已用名”重复，请修改。",
            "显示名称“迟到”重复，请修改。", "returned to parent", "form closed: wtbd_retrievalruleparam",
            "{\"fielddisplayname\":\"组织\",\"fieldid\":\"#105 组织\",\"seq\":3}]", "\"inputname\":\"考勤参数\",\"inputnumber\":\"att\"");
        // Item 106 must not appear anywhere in the trace, neither shown nor returned.
        assertFalse(out.contains("#106"));
    }

    @Test
    void newParameterNeedsObjectAndUnusedName() {
        // A new parameter refuses to import fields until a retrieval object is chosen, and refuses
        // the name 迟到参数, which already exists.
        assertLines(script("rule-param-new"), "请先选择取数对象。", "cancelled: operation importfield",
            "(grouptype = 2) and (calctype like %1%)", "value inputnumber = fm", "参数名称“迟到参数”已存在，请修改。",
            "returned to parent", "\"inputname\":\"加班参数\"");
    }

    @Test
    void itemPickerTreesMoveSearchAndReturn() {
        // The left tree holds the fields still available and the right tree the chosen ones; after
        // the move, 组织#105 sits on the right. A failed search reports 没有找到匹配的节点, and preset items
        // can't be removed. The returned refProps list only what is left on the right.
        assertLines(script("param-prop"), "tree leftfieldtree: [条件分组#10[条件子分组#11, 组织#105]]",
            "tree rightfieldtree: [条件分组#10[条件子分组#11[迟到次数#100], 部门#101]]",
            "tree rightfieldtree: [条件分组#10[条件子分组#11[迟到次数#100], 部门#101, 组织#105]]",
            "tree leftfieldtree focus: 条件分组#10", "tree leftfieldtree focus: 条件子分组#11", "没有找到匹配的节点。",
            "预置数据禁止删除。", "tree rightfieldtree: [条件分组#10[部门#101, 组织#105]]",
            "returned to parent: {\"refProps\":[{\"fielddisplayname\":\"班次类型\",\"parentId\":\"10\",\"fieldid\":\"101\"},"
                + "{\"parentId\":\"10\",\"fieldid\":\"105\"}]}");
    }

    @Test
    void comboValueInputOperatorsValueTypesParamsAndValues() {
        // Eight comparison operators are offered, and the pick comes back as name, status and
        // value.
        assertLines(script("combo-operators"), "combo items combofield: [equals=等于, not_equals=不等于, greater=大于,"
            + " greater_equals=大于等于, less=小于, less_equals=小于等于, is_null=为空, is_not_null=不为空]",
            "returned to parent: {name=小于等于, clickStatus=ok, value=less_equals}");
        assertLines(script("combo-valuetype"), "combo items combofield: [fixed=固定值, fetchitem=取数项目, affiliation=归属参数]",
            "value=affiliation");
        // Enum picks come back joined with ";", as "法人;部门" for the name and "A;B" for the value.
        assertLines(script("combo-enum"), "visible true: mulcombofield", "combo items mulcombofield: [A=法人, B=部门]",
            "returned to parent: {name=法人;部门, clickStatus=ok, value=A;B}");
        // Without the compareValue text, the multi-select starts empty, yet picking both entries
        // returns the same result.
        assertLines(script("combo-enum", ", \"compareValue\": \"A\"", ""), "combo items mulcombofield: [A=法人, B=部门]",
            "value mulcombofield = \n", "returned to parent: {name=法人;部门, clickStatus=ok, value=A;B}");
        assertLines(script("combo-person"), "combo items combofield: [attperson=考勤人员, attfile=考勤档案, org=考勤管理组织]",
            "value combofield = attfile", "{name=考勤人员, clickStatus=ok, value=attperson}");
        // The date is shown and returned as yyyy-MM-dd HH:mm:ss text.
        assertLines(script("combo-date"), "visible true: datefield", "value datefield = 2026-01-05 08:30:00",
            "value=2026-02-01 18:00:00}");
    }

    @Test
    void fieldTreeReturnsClickedOrCheckedNodes() {
        // In single mode the clicked node id comes back as plain text; in multi mode the checked
        // nodes come back as JSON with id, text and parentid.
        assertLines(script("field-tree"), "tree tv_fields multi: false", "returned to parent: org.orgtype");
        assertLines(script("field-tree-multi"), "tree tv_fields multi: true",
            "returned to parent: [{\"id\":\"name\",\"text\":\"名称\",\"parentid\":\"wtbd_shift\"},{\"id\":\"org.orgtype\"");
    }

    @Test
    void ruleConditionsShownAsTextAndUnknownOperatorShowsNothing() {
        // Each part sits in a span whose class names its role. List values are joined with ";" and
        // HTML-escaped, as in "&lt;休息班&gt;".
        assertLines(script("rule-express"), "html htmlap: <div><span class='leftBracket'>(</span>",
            "<span class='comparisonOpt'>大于</span>", "<span class='logic'>并且</span>", "正常班;&lt;休息班&gt;",
            "<span class='rightBracket'>)</span></br><span class='logic'>或者</br></span>", "为空", "</br><span class='logic'></span></div>");
        // An operator the view does not know produces no html output at all.
        assertFalse(script("rule-express-bad").contains("html htmlap"));
    }
}
