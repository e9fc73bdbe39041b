/*
 * Tests the shift edit form, shift import, and the desktop and mobile shift lists. Most cases use
 * scripts built around SHIFT, with times as seconds after midnight and reference days as codes
 * such as "D". On save, the form checks its timing rules and splits the shift into ordered work,
 * rest, interval and overtime periods. Those periods are printed after "= data" in the trace.
 */
package kd.wtc.wtbd.fromplugin.web.shift;

import static kd.wtc.wtbd.fromplugin.RunScripts.assertLines;
import static kd.wtc.wtbd.fromplugin.RunScripts.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ShiftTest {
    /**
     * Builds one break record; an empty startDay leaves the reference day blank, which the save
     * checks reject.
     */
    private static String breakTime(int id, String startDay, int start, int end) {
        return "{'id': " + id + ", 'refstartday': '" + startDay + "', 'brestartdate': " + start + ", 'breenddate': " + end + "}";
    }

    // 09:00-18:00 with core periods 10:00-11:30 and 12:30-16:00, rests 12:00-13:00 and 15:00-15:15, in-shift OT from 17:00
    private static final String SHIFT = "'form': 'wtbd_shift', 'status': 'EDIT', 'pk': 1, 'data': {'wtbd_breaktime': ["
        + breakTime(11, "D", 43200, 46800) + ", " + breakTime(12, "D", 54000, 54900) + ", " + breakTime(13, "", 50400, 51300)
        + ", " + breakTime(14, "D", 45000, 48600) + "], 'wtbd_shift': [{'id': 1, 'shifttype': 'C', 'refstartday': 'D',"
        + " 'shiftstart': 32400, 'refendday': 'D', 'shiftend': 64800, 'restentry': [{'resttimeid': 11}, {'resttimeid': 12}],"
        + " 'workentry': [{'workrefstartday': 'D', 'workstart': 36000, 'workrefendday': 'D', 'workend': 41400},"
        + " {'workrefstartday': 'D', 'workstart': 45000, 'workrefendday': 'D', 'workend': 57600}],"
        + " 'isinot': true, 'refinotstartday': 'D', 'inotstart': 61200}]}";

    @Test
    void savingAShiftGeneratesItsPeriodsInTimeOrder() {
        String out = run("{" + SHIFT + ", 'steps': [{'op': 'save'}]}");
        // Standard time 7h45 is the nine hours from 09:00 to 18:00 less the 12:00-13:00 and
        // 15:00-15:15 rests. The 6h45 without overtime also drops 17:00-18:00. inotend takes the
        // shift end, 64800 (18:00).
        assertLines(out, "value refinotendday = D", "value inotend = 64800", "text standardtime = 7小时45分钟",
            "text nootstandardtime = 6小时45分钟", "value workingsections = 3", "operation save: success [1]");
        // Expected order: interval 09:00-10:00, work to 11:30, interval to 12:00, rest to 13:00,
        // work 13:00-15:00 (46800-54000), rest to 15:15, work to 16:00, interval to 17:00, then
        // overtime to 18:00. Its three WORK periods match workingsections = 3.
        String[] periods = {"INTERVAL\",\"id\":100004,\"isworktimeend\":false,\"isworktimestart\":true", "WORK", "INTERVAL", "REST",
            "WORK\",\"id\":100008,\"isworktimeend\":false,\"isworktimestart\":false,\"outworktype\":\"A\",\"seq\":5,\"shiftenddate\":54000,"
                + "\"shiftstartdate\":46800", "REST", "WORK", "INTERVAL",
            "OUTWORK\",\"id\":100012,\"isworktimeend\":true,\"isworktimestart\":false,\"outworktype\":\"B\",\"seq\":9,\"shiftenddate\":64800"};
        for (int i = 0; i < periods.length; i++) {
            // The entrytype key is prefixed so each fragment matches inside a JSON record.
            periods[i] = "\"entrytype\":\"" + periods[i];
        }
        // Only the text after "= data" is searched, so the fragments match the saved record.
        assertLines(out.substring(out.indexOf("= data")), periods);
        // Nine periods only, so there is no seq 10.
        assertFalse(out.contains("\"seq\":10"));
    }

    @Test
    void eachTimingCheckShowsItsMessageAndCancelsTheSave() {
        // Each change breaks one rule and is undone before the next: a blank start day; a shift
        // start of 13:00, after the first rest at 12:00; break 13, which has no reference day;
        // break 14 (12:30-13:30), which crosses break 11; a core start of 30000 (08:20), before
        // the 09:00 shift start; and overtime from 08:00. The last save runs with everything
        // restored.
        String out = run("{" + SHIFT + ", 'steps': [{'set': 'refstartday', 'value': ''}, {'op': 'save'},"
            + " {'set': 'refstartday', 'value': 'D'}, {'set': 'shiftstart', 'value': 46800}, {'op': 'save'},"
            + " {'set': 'shiftstart', 'value': 32400}, {'set': 'resttimeid', 'value': 13, 'row': 1}, {'op': 'save'},"
            + " {'set': 'resttimeid', 'value': 14, 'row': 1}, {'op': 'save'}, {'set': 'resttimeid', 'value': 12, 'row': 1},"
            + " {'set': 'workstart', 'value': 30000, 'row': 0}, {'op': 'save'}, {'set': 'workstart', 'value': 36000, 'row': 0},"
            + " {'set': 'inotstart', 'value': 28800}, {'op': 'save'}, {'set': 'inotstart', 'value': 61200},"
            + " {'op': 'save'}]}");
        assertLines(out, "请填写“参照日（开始）”。", "cancelled: operation save", "最早休息时点不能早于最早上班时点。",
            "cancelled: operation save", "请填写休息时间。", "cancelled: operation save", "休息时段不允许存在交集，请调整。",
            "cancelled: operation save", "核心开始时点不能早于上班开始时点，请调整。", "cancelled: operation save",
            "班内加班开始时点不能早于上班时点。", "cancelled: operation save", "value workingsections = 3", "operation save: success");
    }

    @Test
    void importSkipsTheRowThatFailsACheckAndSavesTheOthers() {
        // One imported row: number, type, start, end day, end, and a single break.
        String row = "{'number': 'S%s', 'shifttype': '%s', 'refstartday': 'D', 'shiftstart': %s, 'refendday': '%s', 'shiftend': %s,"
            + " 'restentry': [{'resttimeid': %s}]}";
        String out = run("{'form': 'wtbd_shift', 'data': {'wtbd_breaktime': [" + breakTime(11, "D", 43200, 46800) + ", {'id': 15,"
            + " 'refstartday': 'C', 'brestartdate': 7200, 'refendday': 'C', 'breenddate': 9000}]}, 'steps': [{'import': ["
            + String.format(row, 2, "A", 28800, "D", 61200, 11) + ", " + String.format(row, 3, "C", 32400, "D", 64800, 11) + ", "
            + String.format(row, 4, "A", 79200, "C", 21600, 15) + "]}]}");
        // S2 runs 08:00-17:00 less one hour of rest, giving 8h0m. S3 is type C with no core
        // period, so it is skipped. S4 runs from 22:00 to 06:00 next day less break 15
        // (02:00-02:30), giving 7h30; its first period is the interval from 22:00 to 02:00.
        assertLines(out, "text standardtime = 8小时0分钟", "import row 1: imported", "import row 2 skipped: 生成失败，班内至少保留一段核心时段。",
            "text standardtime = 7小时30分钟", "import row 3: imported",
            "\"entrytype\":\"INTERVAL\",\"id\":", ",\"isworktimeend\":false,\"isworktimestart\":true,\"outworktype\":\"A\",\"seq\":1,"
                + "\"shiftenddate\":7200,\"shiftstartdate\":79200,\"startrefday\":\"D\"", "\"entrytype\":\"REST\"",
            "\"endrefday\":\"C\",\"entrytype\":\"INTERVAL\"");
    }

    @Test
    void shiftListLinksTheClockRuleKeepsPermittedOrgsAndExportsUpperCaseColours() {
        String data = "'list': 'wtbd_shift', 'data': {'wtbd_takecardrule': [{'id': 7}, {'id': 8}], 'wtbd_shift': ["
            + "{'id': 1, 'createorg': 100, 'clockrule': 7, 'shiftcolor': '#ff8a00'}, {'id': 2, 'createorg': 200, 'clockrule': 7},"
            + " {'id': 3, 'createorg': 300, 'clockrule': 8, 'shiftcolor': '#3d5AfE'}]}";
        // permOrgs hold orgs 100 and 300, so shift 2 (org 200) is left out and visible row 1 is
        // shift 3, whose clock rule is 8.
        String out = run("{" + data + ", 'context': {'permOrgs': [100, 300]}, 'steps': [{'hyperlink': 'clockrule_name', 'row': 1},"
            + " {'hyperlink': 'name', 'row': 0}, {'export': true}]}");
        // The clock-rule link opens rule 8 in a new tab and cancels the default link action. The
        // name link opens shift 1 for edit, and export upper-cases the colours.
        assertLines(out, "form shown: wtbd_takecardrule VIEW MainNewTabPage pk=8 params={checkRightAppId=wtp, option=showhisversion,"
            + " hisPageEnable=1, fromPage=fromHisAction, his_action=modify_data_page, boid=8} pageId=page", "wtbd_takecardrule8",
            "cancelled: hyperlink clockrule_name", "form shown: wtbd_shift EDIT", "pk=1", "\"shiftcolor\":\"#FF8A00\"",
            "\"shiftcolor\":\"#3D5AFE\"", "= rows", "\"id\":1,", "\"id\":3,");
        assertFalse(out.contains("#200"));
        // Without permOrgs, the row of org 200 is listed.
        assertTrue(run("{" + data + "}").contains("\"createorg\":\"#200\""));
    }

    @Test
    void mobileListShowsEachShiftsPeriods() {
        String out = run("{'list': 'wtbd_shift', 'listForm': 'bos_moblist', 'data': {'wtbd_shift': [{'id': 1, 'entryentity': ["
            + "{'startrefday': 'D', 'shiftstartdate': 32400, 'endrefday': 'D', 'shiftenddate': 43200},"
            + " {'startrefday': 'D', 'shiftstartdate': 46800, 'endrefday': 'D', 'shiftenddate': 64800}]},"
            + " {'id': 2, 'entryentity': [{'startrefday': 'D', 'shiftstartdate': 79200, 'endrefday': 'C', 'shiftenddate': 21600}]},"
            + " {'id': 3, 'simplename': 'stale'}]}}");
        // The separator is JSON-encoded and its quotes stripped, so it matches the escaped form
        // inside the printed JSON.
        String sep = com.alibaba.fastjson.JSON.toJSONString(System.lineSeparator());
        // Periods are joined with the line separator as HH:mm-HH:mm, and a next-day end gets 次日.
        // Shift 3 has no periods, so its "stale" simplename is replaced with an empty one.
        assertLines(out, "\"simplename\":\"09:00-12:00" + sep.substring(1, sep.length() - 1) + "13:00-18:00\"",
            "\"simplename\":\"22:00-次日06:00\"", "\"id\":3,\"simplename\":\"\"");
    }
}
