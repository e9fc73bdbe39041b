/*
 * Checks the schedule sync and change pages, the schedule list's actions and the record page by
 * running examples/wscal scripts through CalendarModelEditTest.example. Where a stored table is
 * printed, the text after the first matching '= stored' header is counted or inspected directly.
 */
package kd.wtc.wtbd.fromplugin.web.workschedule;

import static kd.wtc.wtbd.fromplugin.RunScripts.assertLines;
import static kd.wtc.wtbd.fromplugin.web.workschedule.CalendarModelEditTest.example;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class WorkCalComEditTest {
    /**
     * Counts occurrences of part, with quote making it literal and limit -1 keeping trailing empty
     * pieces. Example: "a,b," split on "," gives ["a", "b", ""], so 3 - 1 = 2; without -1 the
     * empty piece drops and the count is 1.
     */
    private static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    void tipsPanelDismissedAndNotShownAgainPerUser() throws IOException {
        // Closing the tips hides tipsflex, shows tipsflexon and stores a wtbs_useroperate row for
        // creator 1 and the sync page. The change script opens its page with tipsflex hidden.
        assertLines(example("sync"), "{\"op\":\"closetips\"", "page opened: wtbd_relworkschedulesync",
            "visible false: tipsflexon", "operation closetips: success", "visible false: tipsflex", "visible true: tipsflexon", "{\"op\":\"againtips\"", "visible false: tipsflex",
            "visible true: tipsflexon", "= stored wtbs_useroperate", "\"creator\":1", "\"operatetype\":\"1\"",
            "\"pagenum\":\"wtbd_relworkschedulesync\"");
        assertLines(example("change"), "page opened: wtbd_changemodel", "visible false: tipsflex");
    }

    @Test
    void syncChecksTheRangeThenUpdatesTheChangedDaysWithRecords() throws IOException {
        String out = example("sync");
        // Empty dates, a start before 2026-01-01 and an end before the start are reported first.
        // Both schedules are named as outside their generation range. After confirmation, the
        // changed days and sync records of types A, B and C are stored.
        assertLines(out, "field tip startdate (Error): 开始日期不能为空", "field tip enddate (Error): 结束日期不能为空",
            "(error): 开始日期不能早于最早允许变更的日期2026-01-01。", "field tip enddate (Error): 结束日期应晚于或等于开始日期。",
            "超出“Office A”的生成范围", "超出“Office B”的生成范围",
            "confirm OKCancel (PAGE_CALL_BACK_FROM_CONFIRMTIPS): 更新后已选日期范围内", "notification (success): 更新成功。",
            "form closed: wtbd_relworkschedulesync", "= stored wtbd_workscheduleentryq",
            "\"datepropertyid\":\"#1 Work day\",\"datetype\":\"#11 Workday\",\"fid\":3000000001,\"id\":5004",
            "\"datepropertyid\":\"#3 Holiday\",\"datetype\":\"#13 Company holiday\",\"fid\":3000000001,\"holidayid\":\"52\",\"id\":5005",
            "\"datepropertyid\":\"#1 Work day\",\"datetype\":\"#11 Workday\",\"fid\":3000000001,\"id\":5006", "\"id\":5105,",
            "= stored wtbd_calsyncrecord", "\"syncafter\":\"Holiday\",\"syncbefore\":\"Work day\",\"syncdate\":\"2026-01-09\",\"synctype\":\"A\"",
            "\"syncafter\":\"Company day\",\"syncbefore\":\"无\",\"syncdate\":\"2026-01-09\",\"synctype\":\"C\"",
            "\"syncafter\":\"Workday\",\"syncbefore\":\"Rest day\",\"syncdate\":\"2026-01-10\",\"synctype\":\"B\"");
        // Nine sync records in all, none of them naming Office B.
        assertEquals(9, count(out.substring(out.indexOf("= stored wtbd_calsyncrecord")), "\"synctype\""));
        assertFalse(out.substring(out.indexOf("= stored wtbd_calsyncrecord")).contains("Office B"));
        // a stored day with an empty holiday text and a new day without a holiday are the same
        assertLines(CalendarModelEditTest.example("sync", "\"id\": 5004,", "\"id\": 5004, \"holidayid\": \"\","),
            "notification (success): 更新成功。");
    }

    @Test
    void changeRefusesEmptyRowsAndTheSameRuleThenRegeneratesOnTheNewRule() throws IOException {
        String out = example("change");
        // Change refuses an empty row list and a rule equal to Office B's current one. After
        // confirmation, Office B moves to rule 41, its days are rewritten, and a record from 42 to
        // 41 is stored.
        assertLines(out, "page opened: wtbd_changemodel", "value workschedule[0] = #3000000002 Office B", "value org = #100 HQ",
            "list filters=[id not in [3000000002]]", "(tip): 已选工作日程表中至少需要录入一行数据", "cancelled: operation save",
            "(error): 待分配的日历生成规则与“Office B”日历生成规则相同，请重新选择。", "cancelled: operation save",
            "confirm OKCancel (PAGE_CALL_BACK_FROM_CONFIRMTIPS): 变更后已选的日历生成规则", "notification (success): 变更成功。",
            "operation refresh: success", "form closed: wtbd_changemodel", "\"calendarmodel\":\"#41 Mon-Sat\"", "\"id\":3000000002",
            "\"datepropertyid\":\"#3 Holiday\",\"datetype\":\"#13 Company holiday\",\"fid\":3000000002,\"holidayid\":\"52\",\"id\":5105",
            "\"datepropertyid\":\"#1 Work day\",\"datetype\":\"#11 Workday\",\"fid\":3000000002,\"holidayid\":\"\",\"id\":5106",
            "= stored wtbd_calchangerecord", "\"aftercalname\":\"Mon-Sat\",\"aftercalrmodel\":41", "\"precalname\":\"Mon-Fri\",\"precalrmodel\":42");
        // One "id" after the header means exactly one change record.
        assertEquals(1, count(out.substring(out.indexOf("= stored wtbd_calchangerecord")), "\"id\""));
    }

    @Test
    void aScheduleSavedFromItsFormIsSyncedAndChangedAndShowsItsNewDays() throws IOException {
        // The shared tail of the 2026-01-09 row, expected both after the sync and after the
        // change.
        String day9 = "\"selfset\":\"0\",\"seq\":5,\"shiftid\":21,\"weekday\":0,\"workdate\":\"2026-01-09\"}";
        assertLines(example("saved-sync-change"), "entry rows created in wtbd_workscheduleentry: 14",
            "operation save: success [3000000001]", "notification (success): 更新成功。", "page opened: wtbd_workschedule",
            "\"datepropertyid\":3,\"datetype\":13,", "\"holidayid\":\"52\",", "\"oridatetype\":13," + day9,
            "(error): 待分配的日历生成规则与“Office A”日历生成规则相同，请重新选择。", "notification (success): 变更成功。",
            "page opened: wtbd_workschedule", "\"datepropertyid\":1,\"datetype\":11,", "\"holidayid\":\"\",",
            "\"oridatetype\":11," + day9, "\"datepropertyid\":2,\"datetype\":12,", "\"workdate\":\"2026-01-17\"}");
    }

    @Test
    void aStoredDayThatDoesNotMatchFailsTheChangeAndChangesNothing() throws IOException {
        String out = example("change-mismatch");
        // The change fails and the calendar model stays 42.
        assertLines(out, "confirm OKCancel (PAGE_CALL_BACK_FROM_CONFIRMTIPS)", "notification (error): 变更失败，请重试",
            "\"calendarmodel\":\"#42 Mon-Fri\",\"calendarmodelfid\":42", "= stored wtbd_calchangerecord");
        assertFalse(out.contains("变更成功"));
        // The header '= stored wtbd_calchangerecord' is 29 characters long, so +30 also skips the
        // character after it. The trimmed rest must be empty, meaning no record was stored.
        assertEquals("", out.substring(out.indexOf("= stored wtbd_calchangerecord") + 30).trim());
    }

    @Test
    void scheduleListOpensItsFormsAndChecksThePlannedRosterSync() throws IOException {
        String out = example("rel-list");
        // Syncing the planned roster needs exactly one selected schedule that an attendance file
        // links. The other actions open the shown forms with their parameters.
        assertLines(out, "(tip): 只能选择一条数据执行同步计划排班。", "cancelled: operation syncplanroster",
            "(tip): 该工作日程表未被考勤档案关联，无法执行同步计划排班。", "cancelled: operation syncplanroster",
            "form shown: wts_schsyncroster ADDNEW Modal params={org=100, ids=rO0AB",
            "form shown: wtbd_calmodrecord ADDNEW MainNewTabPage params={org=100, ids=[3000000001, 3000000002]}",
            "form shown: wtbd_calendarmodel VIEW MainNewTabPage pk=41 params={boid=41, fromPage=fromHisAction, "
                + "his_modify_from_Link=true, skipCheckField=true, his_action=open_data_page}",
            "form shown: wtbd_workschedule EDIT MainNewTabPage pk=3000000002", "\"id\":3000000002", "\"id\":3000000001");
        assertLines(example("sync"), "form shown: wtbd_relworkschedulesync ADDNEW Modal params={org=100, "
            + "ids=[3000000001, 3000000002]} callback=PAGE_CALL_BACK_FROM_SYNCMODAL");
    }

    @Test
    void recordPageEmbedsBothListsWithTheirLinksAndClosesWithThem() throws IOException {
        // Both record lists embed in their panels, their links open calendar model 41 or 42 and
        // the schedule, and the page then closes.
        assertLines(example("records"), "page opened: wtbd_calchangerecord page2 in changepage",
            "page opened: wtbd_calsyncrecord page3 in syncpage",
            "form shown: wtbd_calendarmodel VIEW MainNewTabPage pk=41 params={boid=41,",
            "form shown: wtbd_calendarmodel VIEW MainNewTabPage pk=42 params={boid=42,",
            "form shown: wtbd_calendarmodel VIEW MainNewTabPage pk=41 params={boid=41,",
            "form shown: wtbd_workschedule EDIT MainNewTabPage pk=3000000002", "form closed: wtbd_calmodrecord");
    }
}
