/*
 * Tests the break-time edit form, the break-time list and the view form through run scripts that
 * share one data set. Break 11 is referenced by shift 1, while breaks 12 and 13 are referenced by
 * no shift. So 11 drives the "in use" refusals and the others drive the normal paths. form() wraps
 * a form name, a primary key and the steps into an EDIT script.
 */
package kd.wtc.wtbd.fromplugin.web.shift;

import static kd.wtc.wtbd.fromplugin.RunScripts.assertLines;
import static kd.wtc.wtbd.fromplugin.RunScripts.run;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class BreakTimeTest {
    /**
     * Times are seconds after midnight: 43200 is 12:00 and 46800 is 13:00. Shift 2 has an empty
     * rest row, so it references no break.
     */
    private static final String DATA = "'data': {'wtbd_breaktime': [{'id': 11, 'brestartdate': 43200, 'breenddate': 46800},"
        + " {'id': 12}, {'id': 13}], 'wtbd_shift': [{'id': 1, 'restentry': [{'resttimeid': 11}]}, {'id': 2, 'restentry': [{}]}]}";

    private static String form(String form, int pk, String steps) {
        return run("{'form': '" + form + "', 'status': 'EDIT', 'pk': " + pk + ", " + DATA + ", 'steps': [" + steps + "]}");
    }

    @Test
    void breakLengthRequiredTimesAndSaveOfUnusedBreak() {
        // 22:00 (79200) to 01:00 (3600) on the same day fails the order check. Once refendday C
        // moves the end to the next day, the save passes, and breakminute is 180: the three hours
        // from 22:00 to 01:00.
        String out = form("wtbd_breaktime", 12, "{'set': 'brestartdate', 'value': 79200}, {'set': 'breenddate', 'value': 3600},"
            + " {'set': 'refendday', 'value': 'C'}, {'op': 'save'}");
        assertLines(out, "must input true: brestartdate", "must input true: breenddate", "value breenddate = 3600",
            "notification (error): 休息开始时间必须小于休息结束时间。", "value refendday = C", "value status = C",
            "operation save: success [12]", "returned to parent: save", "\"breakminute\":180");
        // After the end day changes, the order error must not come back.
        assertFalse(out.substring(out.indexOf("refendday = C")).contains("休息开始时间必须"));
    }

    @Test
    void savingABreakThatAShiftUsesIsRefused() {
        String out = form("wtbd_breaktime", 11, "{'op': 'save'}");
        // The message says the break is used by a shift, so the save is cancelled and nothing is
        // returned to the parent.
        assertLines(out, "notification (error): 该休息时间已被班次引用，暂不允许编辑。", "cancelled: operation save");
        assertFalse(out.contains("returned to parent"));
    }

    @Test
    void listOpensTheNewFormNotifiesOnUpdateAndDeletes() {
        String out = run("{'list': 'wtbd_breaktime', " + DATA + ", 'steps': [{'op': 'breaktime_new'},"
            + " {'close': 'wtbd_breaktime', 'returnData': 'save'}, {'close': 'wtbd_breaktime', 'returnData': 'update'},"
            + " {'select': [12, 13]}, {'op': 'breaktime_delete'}]}");
        assertLines(out, "form shown: wtbd_breaktime ADDNEW Modal params={} callback=wtbd_breaktime",
            "'returnData':'save'".replace('\'', '"'), "'returnData':'update'".replace('\'', '"'),
            "notification (success, 3000 ms): 保存成功。", "operation breaktime_delete: success [12, 13]", "= rows", "\"id\":11}");
        // After 12 and 13 are deleted, the listed rows still hold 11 but no longer hold 12.
        assertFalse(out.substring(out.indexOf("= rows")).contains("\"id\":12"));
        // The 保存成功 notice may appear only after the child returns "update", not after "save".
        assertFalse(out.substring(0, out.indexOf("'returnData':'update'".replace('\'', '"'))).contains("保存成功"));
    }

    @Test
    void viewFormEditsAnUnusedBreakAndRefusesAUsedOne() {
        String steps = "{'op': 'btnedit'}, {'close': 'wtbd_breaktimeview', 'returnData': 'update'}";
        assertLines(form("wtbd_breaktimeview", 12, steps),
            "form shown: wtbd_breaktime EDIT InCurrentForm pk=12 params={} callback=wtbd_breaktimeview", "returned to parent: update");
        // From the view form, editing break 11 is refused and no form opens.
        String used = run("{'form': 'wtbd_breaktimeview', 'status': 'VIEW', 'pk': 11, " + DATA + ", 'steps': [{'op': 'btnedit'}]}");
        assertLines(used, "notification (error): 该休息时间已被班次引用，暂不允许编辑。");
        assertFalse(used.contains("form shown"));
    }

    @Test
    void editFromTheViewFormOfTheListRefreshesTheList() {
        String out = run("{'parentList': 'wtbd_breaktime', 'form': 'wtbd_breaktimeview', 'status': 'VIEW', 'pk': 12, " + DATA
            + ", 'steps': [{'op': 'btnedit'}, {'in': 'wtbd_breaktime', 'set': 'brestartdate', 'value': 79200},"
            + " {'in': 'wtbd_breaktime', 'set': 'breenddate', 'value': 82800}, {'in': 'wtbd_breaktime', 'op': 'save'}]}");
        // Because the view form was opened from the list, saving the edit made in place refreshes
        // that list's billlistap.
        assertLines(out, "form shown: wtbd_breaktime EDIT InCurrentForm pk=12", "operation save: success [12]",
            "returned to parent: save", "list refreshed: billlistap");
    }
}
