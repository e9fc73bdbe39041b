/*
 * Checks the edit forms for card-point relations, data-source conditions and point tags by
 * matching runner traces against expected lines. Most cases replay named example scripts through
 * TakeCardRuleEditTest.example, while the audited-condition case and the preset pctag case build
 * inline scripts with run. Each test reads one trace as a full scenario: filters and tips while
 * editing, cancelled saves on rule violations, then the successful save or close.
 */
package kd.wtc.wtbd.fromplugin.web.origintime;

import static kd.wtc.wtbd.fromplugin.RunScripts.assertLines;
import static kd.wtc.wtbd.fromplugin.RunScripts.run;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import kd.wtc.wtbd.fromplugin.web.takerule.TakeCardRuleEditTest;

class OriginTimeEditTest {
    @Test
    void cardPointRelationsFilterKeepRowsAndSavePeriodIds() {
        String out = TakeCardRuleEditTest.example("card-point");
        // The expected trace follows the card-point scenario. It starts with the period-property
        // combo items and the filtered relation lists, shows a tip when no exception type is
        // chosen, and reports a duplicate-combination error. It ends with every row's
        // timebucketidstr holding comma-wrapped period ids and a successful save.
        assertLines(out, "combo items shifttbprop: [P1=Morning, P10=Late evening, P2=Afternoon]",
            "value tbpcrelid[0] = null", "list filters=[id in [1020, 1060, 1080]]",
            "notification (tip): 请先选择“打卡异常类型”。", "list filters=[id not in [1010, 1020, 1030, 1040, 1050, 1060, 1070, 1080]]",
            "notification (error): “时段属性”、“打卡异常类型”、“时段卡点关系”的组合不能重复定义。",
            "value exceptiontype[1] = 4", "value tbpcrelid[1] = null", "list filters=[id in [1070, 1080]]",
            "value timebucketidstr[0] = ,101,110,", "value timebucketidstr[1] = ,101,110,", "operation save: success");
        // a period numbered like another period's id keeps its own id
        assertLines(TakeCardRuleEditTest.example("card-point", "P10", "101"),
            "value timebucketidstr[0] = ,101,110,", "operation save: success");
    }

    @Test
    void dataSourceConditionsAreCheckedBeforeSave() {
        // The custom code starts optional and becomes required once the condition panel is in
        // EDIT. The save is cancelled twice: first on an unsupported operator, then on row-level
        // condition errors and unbalanced brackets. It finally succeeds for pk 31.
        assertLines(TakeCardRuleEditTest.example("dasoconf"), "must input false: customcode",
            "condition targetconditionap = {\"conditionList\":[{\"param\":\"device.type\"",
            "condition targetconditionap state EDIT", "must input true: customcode",
            "notification (tip): 暂不支持“等于/...的下级”，请选择其他选项。", "cancelled: operation save",
            "notification (error): [第1行：请选择“并且”或“或者”。, 第2行：请填写值。, 括号不匹配。]",
            "cancelled: operation save [第1行", "value conditions = {", "operation save: success [31]",
            "condition targetconditionap state EDIT");
    }

    @Test
    void auditedDataSourceConditionIsLocked() {
        // An audited record with status C and configway 2 is opened in VIEW with no steps, so only
        // the handling done at load time shows in the trace.
        String out = run("{'form': 'wtbd_dasoconf', 'status': 'VIEW', 'pk': 7, 'data': {'wtbd_dasoconf':"
            + " [{'id': 7, 'status': 'C', 'configway': '2'}]}}");
        assertLines(out, "must input true: customcode", "condition targetconditionap state VIEW");
        // The condition panel gets VIEW state but no condition value is written to it, which this
        // assertion confirms.
        assertFalse(out.contains("condition targetconditionap ="));
    }

    @Test
    void tagFormsShowButtonsByPresetAndCloseAfterSuccess() {
        // A preset attbilltag hides save and cancel and keeps close. A preset pctag in EDIT still
        // closes through buttonclose. An own pctag shows save, closes after a successful save, and
        // is stored with issyspreset false.
        assertLines(TakeCardRuleEditTest.example("tag-preset"), "visible false: buttonsave", "visible false: buttoncancel",
            "visible true: buttonclose", "form closed: wtbd_attbilltag", "operation close: success");
        assertLines(run("{'form': 'wtbd_pctag', 'status': 'EDIT', 'pk': 42, 'data': {'wtbd_pctag': [{'id': 42,"
            + " 'issyspreset': true}]}, 'steps': [{'item': 'buttonclose'}]}"), "form closed: wtbd_pctag", "operation close: success");
        assertLines(TakeCardRuleEditTest.example("tag-own"), "visible true: buttonsave", "visible false: buttonclose",
            "operation save: success", "form closed: wtbd_pctag", "\"issyspreset\":false,\"name\":\"Own point\"");
    }
}
