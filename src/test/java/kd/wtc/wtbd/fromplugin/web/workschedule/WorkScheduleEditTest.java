/*
 * Covers month paging, generation conditions, preview, shift assignment, saving and the
 * conflict-resolve page. Each test runs one stored script and matches its printed output. The
 * package-private example method is shared with WorkScheduleConflictBatchTest.
 */
package kd.wtc.wtbd.fromplugin.web.workschedule;

import static kd.wtc.wtbd.fromplugin.RunScripts.assertLines;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import kd.bos.stub.Runner;

/** The work-schedule form's jobs, through the run scripts under examples/workschedule. */
class WorkScheduleEditTest {
    /**
     * Reads the script as UTF-8 and runs it with Runner.run. IOException is rethrown unchecked, so
     * callers need no throws clause.
     */
    static String example(String name) {
        try {
            return Runner.run(new String(Files.readAllBytes(Paths.get("examples/workschedule/" + name + ".json")),
                StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void openShowsTheStoredMonthAndMovesBetweenMonths() {
        // The form opens on 2025-12. Two nextmonth steps reach 2026-02, where day 28 has enable 0,
        // and premonth returns to 2026-01.
        String out = example("open");
        assertLines(out, "\"yearMonth\":\"2025-12\"", "\"event\":\"init\"", "text createdrange = 2025-12-29 ~ 2026-01-04",
            "visible true: editgencondition", "visible true: bar_modify", "\"op\":\"nextmonth\"",
            "\"holidayTagList\":[\"New Year\"]", "\"yearMonth\":\"2026-01\"", "\"op\":\"nextmonth\"",
            "{\"day\":28,\"enable\":0,", "\"yearMonth\":\"2026-02\"", "\"op\":\"premonth\"", "\"yearMonth\":\"2026-01\"",
            "form closed: wtbd_workschedule");
    }

    @Test
    void shiftModeAdjustmentGivenByIdApplies() {
        assertLines(example("adjust-ids"), "error): 生成结束日期不能早于生成开始日期。", "operation save: success",
            "{\"dateAttribute\":\"Work day\",\"dateType\":\"Workday\",\"day\":10,", "\"oridatetype\":12,\"selfset\":\"0\",\"seq\":6,");
    }

    @Test
    void conditionsAreCheckedAsTheyChange() {
        // Each date change is checked at once. A start before the base date, an end before the
        // start and a span over five years are reported; an end of 2026-01-11 clears the tip.
        assertLines(example("conditions"), "\"2026-01-01\"}", "error): 生成开始日期不能早于基准日期。",
            "\"2026-01-04\"}", "error): 生成结束日期不能早于生成开始日期。",
            "\"2031-01-06\"}", "error): 最早生成日期至最晚结束日期默认设置不可超过5年，可在系统参数中修改该设置。",
            "\"2026-01-11\"}", "field tip genendtime cleared\n  visible false: revisetip\n= data");
    }

    @Test
    void previewNeedsConditionsAndContinuityThenGenerates() {
        String out = example("preview");
        // Preview needs a start date and a range that continues 2025-12-29~2026-01-04. A valid
        // range generates up to 2026-01-10 and widens createdrange.
        assertLines(out, "tip): 请填写“生成开始日期”后，再次点击预览按钮。",
            "error): 生成开始/结束日期区间与当前日程（2025-12-29~2026-01-04）需要连续，请重新选择日期范围。",
            "\"op\":\"gen\"", "value previewceilinggendate = 2026-01-10", "text createdrange = 2025-12-29 ~ 2026-01-10",
            "\"yearMonth\":\"2025-12\"", "operation gen: success\n= data");
    }

    @Test
    void selectedDaysGetTheShiftPickedInTheF7() {
        // addduty needs a preview and a selected date. The first shift F7 also excludes id 23, and
        // an overlap on 2026-01-02/03 is refused before a Night shift appears.
        assertLines(example("addduty"), "tip): 请先预览再生成日程表。", "cancelled: operation addduty",
            "error): 请选择日期。", "cancelled: operation addduty",
            "list=wtbd_shift filters=[status = C and (enable = 1) and (firstbsed <=", "(id != 23)] useOrg=100",
            "tip): 2026-01-02与2026-01-03班次存在时段重叠，请调整后再操作。",
            "list=wtbd_shift filters=[status = C and (enable = 1)] useOrg=100",
            "\"day\":29,\"emodifierName\":\"admin\"", "\"shiftName\":\"Night\"");
    }

    @Test
    void savedScheduleGetsNewConditionsFromTheEditForm() {
        // A range that is not continuous keeps the dialog open because close fails. A continuous
        // one returns 2026-01-05 to 2026-01-14 with appendmode C.
        assertLines(example("editgencond"), "form shown: wtbd_editgencond ADDNEW Modal", "callback=editgencondition",
            "value basedate = 2025-12-29",
            "notification (error): 生成开始/结束日期区间与当前日程（2025-12-29~2026-01-04）需要连续",
            "operation close: failed", "returned to parent:", "form closed",
            "value genstarttime = 2026-01-05", "value genendtime = 2026-01-14", "value appendmode = C",
            "value previewceilinggendate = 2026-01-14", "operation gen: success");
    }

    @Test
    void saveChecksConditionsShiftsAndOverlapsThenStoresTheDays() {
        String out = example("save");
        // Save is refused for empty fields, inactive shifts and overlapping shifts. It then stores
        // seven days, and new sends the calendar an empty entry list.
        assertLines(out, "field tip shiftmode (Error): 值不能为空", "field tip genendtime (Error): 值不能为空",
            "tip): 请按要求填写“轮班规则”、“日历生成规则”、“基准日期”、“生成开始日期”、“生成结束日期”。", "cancelled: operation save",
            "tip): 2026-01-02的班次“Early”未生效，不可排班，请先调整后再操作。", "cancelled: operation save",
            "confirm OK: 存在未生效的班次", "| 2025-12-31的班次“Early”未生效", "| 2026-01-02的班次“Early”未生效", "cancelled: operation save",
            "confirm OK: 存在时段重叠的班次", "| 2025-12-30与2025-12-31班次存在时段重叠", "| 2026-01-03与2026-01-02，2026-01-04班次存在时段重叠",
            "cancelled: operation save", "value calendarmodelfid = 41", "entry rows created in wtbd_workscheduleentry: 7",
            "operation save: success", "\"shiftid\":23,\"weekday\":3,\"workdate\":\"2025-12-31\"",
            "{\"datepropertyid\":3,\"datetype\":13,", "\"holidayid\":\"51\",", "\"workdate\":\"2026-01-01\"",
            "operation new: success", "\"args\":{\"entries\":[]},\"event\":\"set\"");
    }

    @Test
    void resolveReturnsThePickedHolidayOrJustCloses() {
        String out = example("resolve");
        // CLOSECONFLICT just closes; SELECTEDHOLIDAY returns holiday 52 first. The assertFalse
        // rules out an empty return.
        assertLines(out, "custom control wtcconflictholiday data: {\"args\":{\"date\":\"2026-01-01\",\"holidays\":[51,52]},\"event\":\"init\"}",
            "\"CLOSECONFLICT\"}\n> ", "\"closeConflict\"}\n  form closed: wtbd_workresolve",
            "\"SELECTEDHOLIDAY\"}\n  returned to parent: {\"holiday\":52}\n  form closed: wtbd_workresolve");
        assertFalse(out.contains("returned to parent: \n"));
    }

    @Test
    void openedFromItsListShowsThePreviewPanel() {
        String out = example("fromlist");
        // Opened from its list, the form generates its preview, and pagepanel is never hidden.
        assertLines(out, "> open parent list wtbd_workschedule", "visible true: editgencondition", "需要连续",
            "operation gen: success");
        assertFalse(out.contains("visible false: pagepanel"));
    }
}
