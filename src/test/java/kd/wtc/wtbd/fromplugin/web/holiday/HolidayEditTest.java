/*
 * Drives the wtbd_holiday form by building JSON scripts for the shared run helper and comparing
 * the returned text trace with expected lines through assertLines. Each script names the form and,
 * where needed, a status, a pk and preloaded data, then lists steps such as F7 opens, field sets,
 * toolbar items and form closes. The three tests cover switching between date types and fixed
 * modes, non-fixed rows with default end dates and time checks on save, and a preset record shown
 * read-only next to an ordinary record's unsaved-change prompts.
 */
package kd.wtc.wtbd.fromplugin.web.holiday;

import static kd.wtc.wtbd.fromplugin.RunScripts.assertLines;
import static kd.wtc.wtbd.fromplugin.RunScripts.run;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class HolidayEditTest {
    @Test
    void datetypeF7AndFixedModesSetRequiredMarksAndClearTheOtherMode() {
        // The script switches fixedtype from A to B, then holidaytype from B back to A. Each
        // switch marks the new mode's fields as required and clears the other mode's values or
        // rows: month is emptied, fixedtype is nulled, or unfixentry rows are deleted.
        String out = run("{'form': 'wtbd_holiday', 'steps': [{'f7': 'datetype'}, {'set': 'fixedtype', 'value': 'A'},"
            + " {'set': 'month', 'value': 10}, {'set': 'fixedtype', 'value': 'B'}, {'set': 'holidaytype', 'value': 'B'},"
            + " {'set': 'holidaytype', 'value': 'A'}]}");
        assertLines(out, "list filters=[dateproperty.number not in [DS-0001, DS-0002]]",
            "value fixedtype = A", "must input true: fixedtype", "must input true: month", "must input true: endtime",
            "value dymonth = null", "value dyendtime = 0",
            "value fixedtype = B", "must input true: week", "must input true: dyendtime", "value month = null",
            "value holidaytype = B", "value fixedtype = null", "new row unfixentry[0]",
            "value holidaytype = A", "rows deleted: unfixentry", "must input true: fixedtype");
    }

    @Test
    void nonFixedRowsDefaultEndDateAndStatusAndCheckTimes() {
        // Three unfixentry rows are preloaded for record 7. Row 2 already has start time 9 and end
        // time 1, so its times are out of order before any step runs.
        String out = run("{'form': 'wtbd_holiday', 'status': 'EDIT', 'pk': 7, 'data': {'wtbd_holiday': [{'id': 7,"
            + " 'holidaytype': 'B', 'unfixentry': [{'ufstartdate': '2025-01-28', 'ufendtime': 86399},"
            + " {'ufstartdate': '2027-02-05', 'ufendtime': 86399}, {'ufstarttime': 9, 'ufendtime': 1}]}]}, 'steps': ["
            + "{'set': 'ufstartdate', 'value': '2099-02-06', 'row': 1}, {'set': 'ufenddate', 'value': '2026-01-01', 'row': 0},"
            + " {'set': 'ufstarttime', 'value': 43200, 'row': 1}, {'set': 'ufendtime', 'value': 36000, 'row': 1},"
            + " {'item': 'bar_save'}, {'set': 'ufendtime', 'value': 64800, 'row': 1}, {'item': 'bar_save'}]}");
        // The first save lists the time error twice and is cancelled. After row 1's end moves from
        // 36000 to 64800, which is later than its 43200 start, the second save succeeds for pk 7.
        assertLines(out, "value ufenddate[1] = 2099-02-06", "value usestatus[1] = 0",
            "value ufenddate[0] = 2026-01-01", "value usestatus[0] = 1",
            "value ufendtime[1] = 36000", "notification (error): 结束时间应晚于或等于开始时间。",
            "notification (error): 结束时间应晚于或等于开始时间。", "cancelled: operation save",
            "value ufendtime[1] = 64800", "operation save: success [7]");
    }

    @Test
    void presetIsReadOnlyEditOpensInCurrentFormAndTimeFieldsRaiseNoUnsavedPrompt() {
        // Record 1 is a system preset and record 2 an ordinary record in fixed mode B, so the same
        // data serves both the view run and the edit run below.
        String data = "'data': {'wtbd_holiday': [{'id': 1, 'issyspreset': true, 'holidaytype': 'A', 'fixedtype': 'A'},"
            + " {'id': 2, 'holidaytype': 'A', 'fixedtype': 'B', 'week': 5}]}";
        String preset = run("{'form': 'wtbd_holiday', 'status': 'VIEW', 'pk': 1, " + data + ", 'steps': ["
            + "{'item': 'bar_edit'}, {'close': 'bar_edit'}]}");
        // In VIEW the preset shows only the close button, with its content panel disabled.
        // bar_edit reopens pk 1 in the current form in EDIT status, and closing that form
        // refreshes the list.
        assertLines(preset, "visible false: btncancel, btnsave", "visible true: btnclose", "enable false: conentpanel",
            "visible false: advcontoolbarap", "form shown: wtbd_holiday EDIT InCurrentForm pk=1", "callback=bar_edit",
            "view updated: billlistap");
        // Both dyendtime and week are changed before a close, but only the week change is expected
        // to raise an unsaved-changes prompt. The assertFalse below checks that the time field
        // never appears in one.
        String edit = run("{'form': 'wtbd_holiday', 'status': 'EDIT', 'pk': 2, " + data + ", 'steps': ["
            + "{'set': 'dyendtime', 'value': 72000}, {'closeForm': true}, {'set': 'week', 'value': 6}, {'closeForm': true}]}");
        assertLines(edit, "visible true: btncancel, btnsave", "enable true: conentpanel", "value dyendtime = 72000",
            "form closed", "unsaved changes prompted: week\n", "form closed");
        assertFalse(edit.contains("prompted: dyendtime"));
    }
}
