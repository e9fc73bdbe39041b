/*
 * Each test runs one examples/workschedule script via WorkScheduleEditTest.example, which wraps
 * IOException so no test declares it. It then matches the printed forms, values and stored rows.
 */
package kd.wtc.wtbd.fromplugin.web.workschedule;

import static kd.wtc.wtbd.fromplugin.RunScripts.assertLines;
import static kd.wtc.wtbd.fromplugin.web.workschedule.WorkScheduleEditTest.example;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** Holiday conflicts, the revise page, batch creation and the generation rule, through examples/workschedule. */
class WorkScheduleConflictBatchTest {
    @Test
    void generationFollowsCycleSpecialRowsHolidaysAndAdjustment() {
        // Fifteen days are generated. 2026-01-01 becomes holiday 51, 2026-01-03 is a work day that
        // keeps original type 12 with shift 23, and 2026-01-12 becomes holiday 53.
        assertLines(example("rules"), "entry rows created in wtbd_workscheduleentry: 15", "operation save: success",
            "{\"datepropertyid\":2,\"datetype\":12,", "\"workdate\":\"2025-12-31\"",
            "{\"datepropertyid\":3,\"datetype\":13,", "\"holidayid\":\"51\",", "\"workdate\":\"2026-01-01\"",
            "{\"datepropertyid\":1,\"datetype\":11,", "\"oridatepropertyid\":2,\"oridatetype\":12,", "\"shiftid\":23,\"weekday\":6,\"workdate\":\"2026-01-03\"",
            "{\"datepropertyid\":2,\"datetype\":12,", "\"workdate\":\"2026-01-05\"",
            "{\"datepropertyid\":2,\"datetype\":12,", "\"workdate\":\"2026-01-06\"",
            "{\"datepropertyid\":1,\"datetype\":11,", "\"oridatetype\":11,", "\"workdate\":\"2026-01-10\"",
            "{\"datepropertyid\":3,\"datetype\":13,", "\"holidayid\":\"53\",", "\"workdate\":\"2026-01-12\"");
    }

    @Test
    void conflictsShowTheTipAndAreCheckedAgain() {
        String out = example("conflict");
        // Picking portfolio 62 shows the revise tip. A genendtime of 2025-12-31 hides it, and
        // 2026-01-04 shows it again. The assertFalse checks that no entryentity rows are created.
        assertLines(out, "form shown: wtbd_workschhprevise ADDNEW Modal params={revisesource=null", "page opened",
            "value holidayportfolios = [#62 Company]\n  visible true: revisetip",
            "value genendtime = 2025-12-31", "cleared\n  visible false: revisetip", "value genendtime = 2026-01-04",
            "cleared\n  visible true: revisetip");
        assertFalse(out.contains("entry rows created in entryentity"));
    }

    @Test
    void reviseReturnsTheChosenHolidayForPreviewAndSave() {
        // The dialog lists the 2026-01-01 conflict with holiday 51. Picking 52 returns it to the
        // parent, and the saved day then carries "51,52" with date type 14.
        assertLines(example("revise"), "visible true: revisebtn", "form shown: wtbd_workschhprevise ADDNEW Modal",
            "callback=wtbd_workschhprevise",
            "entryentity: {\"conflictdate\":\"2026-01-01\",\"holiday\":\"#51 New Year\",\"id\":0,\"seq\":1,\"shift\":\"#21 Day\",\"shifttime\":\"09:00-18:00\",\"weekday\":\"4\"}",
            "f7 holiday: wtbd_holiday filters=[id in [51, 52]]", "value holiday[0] = #52 Company day",
            "returned to parent: {Thu Jan 01 00:00:00", "=[52, 14]}", "form closed: wtbd_workschhprevise",
            "\"dateType\":\"Company holiday\",\"day\":1", "\"holidayTagList\":[\"New Year\",\"Company day\"]",
            "operation save: success [90]", "{\"datepropertyid\":3,\"datetype\":14,", "\"holidayid\":\"51,52\",",
            "\"workdate\":\"2026-01-01\"");
    }

    @Test
    void batchPreviewsARowAndSavesWithItsChecks() {
        String out = example("batch");
        // Preview first needs the rule's fields. batch_save is refused for a taken name, a
        // repeated number and org, a start before the base date, a missing end and a span over
        // five years. Of four rows two save, and the result lists Team D's inactive shift.
        assertLines(out, "error): 轮班规则请先填写必填字段，再点击“预览”按钮。", "cancelled: operation preview",
            "form shown: wtbd_workschedule VIEW Modal", "entry rows created in wtbd_workscheduleentry: 7",
            "value name = Team B", "\"yearMonth\":\"2026-01\"",
            "visible false: basesummary, fs_baseinfo, advconap, bar_save",
            "tip): Team A: “名称” 已存在。", "tip): WS-B: “编码”、“创建组织” 的组合值与其他表单重复，请至少修改一项。",
            "tip): WS-A: “编码”、“创建组织”", "error): 生成开始日期不能早于基准日期。", "cancelled: operation batch_save",
            "error): 请填写“生成结束日期”。", "cancelled: operation batch_save",
            "error): 最早生成日期至最晚结束日期默认设置不可超过5年", "cancelled: operation batch_save",
            "operation save on wtbd_workschedule: success", "operation save on wtbd_workschedule: success",
            "form shown: wtc_operationresult ADDNEW Modal params={operatename=保存, allnum=4, failnum=2, oknum=2,",
            "failList=[{number=WS-D, name=Team D, message=2026-01-01的班次“Early”未生效", "successList=[{number=WS-B, name=Team B}");
    }

    @Test
    void saveAndNewOpensAFreshBatchAndSubmitCloses() {
        // Of three rows one saves. Save-and-new opens a fresh batch form in the current page and
        // cancels new; submit-and-audit then saves two schedules and closes the form.
        assertLines(example("batchnew"), "operation save on wtbd_workschedule: success",
            "form shown: wtc_operationresult ADDNEW Modal params={operatename=保存, allnum=3, failnum=2, oknum=1",
            "tip): Team E: “名称” 已存在。", "cancelled: operation bar_saveandnew",
            "form shown: wtbd_batchworkschedule ADDNEW InCurrentForm params={useorgId=100, successMsg=保存成功。}",
            "cancelled: operation new", "notification (success): 保存成功。",
            "operation submitandaudit on wtbd_workschedule: success", "operation submitandaudit on wtbd_workschedule: success",
            "form closed: wtbd_batchworkschedule");
    }

    @Test
    void batchRowsShowTheirConflictsAndKeepTheirRevision() {
        // Changing row 1's base date clears its revise action. The holiday picked for row 0 is
        // kept in revisedata and used by its preview.
        assertLines(example("batchconflict"), "value revisedata[0] = null\n  value reviseop[0] = 调整",
            "\"value\":\"2026-01-06\"}", "value reviseop[0] = 调整", "value reviseop[1] = 调整",
            "value basedate[1] = 2026-01-02\n  value reviseop[1] = \n", "callback=wtbd_workschhprevise0",
            "entryentity: {\"conflictdate\":\"2026-01-01\",\"holiday\":\"#51 New Year\"", "value holiday[0] = #52 Company day",
            "form closed: wtbd_workschhprevise", "value revisedata[0] = rO0", "form shown: wtbd_workschedule VIEW Modal",
            "\"dateType\":\"Company holiday\",\"day\":1", "wtbd_workscheduleentry: {\"datepropertyid\":3,\"datetype\":14,");
    }
}
