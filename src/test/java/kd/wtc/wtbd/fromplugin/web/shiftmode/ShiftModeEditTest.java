/*
 * Tests the shift-mode form, whose grid of cells is driven by custom "dutyrule" events. select
 * picks cells, addclazz opens the shift F7 and fills the picked cells, and clearclazz empties
 * them; the form answers with init and set events carrying the cells. DATA holds three weekly
 * modes whose seven cells come from week(), and script() wraps an opening, DATA and the steps into
 * one run. The tests cover overlap tips between neighbouring shifts, cycle length and mode
 * changes, holiday handling, and the save checks that rebuild wtbd_shiftmodeentry.
 */
package kd.wtc.wtbd.fromplugin.web.shiftmode;

import static kd.wtc.wtbd.fromplugin.RunScripts.assertLines;
import static kd.wtc.wtbd.fromplugin.RunScripts.run;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class ShiftModeEditTest {
    /**
     * Shifts: 1 day 08-17, 2 night 22-06 next day, 3 dawn 04-12, 4 rest (off). Mode 10 ends night, dawn (they
     * overlap); mode 12 puts no shift on holidays but keeps a stored one.
     */
    private static final String DATA = "'data': {'bos_org': [{'id': 100}], 'wtbd_datetype': [{'id': 3, 'name': 'H'}],"
        + " 'wtbd_shift': [{'id': 1, 'name': 'Day', 'shiftstart': 28800, 'shiftend': 61200},"
        + " {'id': 2, 'name': 'Night', 'shiftstart': 79200, 'shiftend': 21600, 'refendday': 'C'},"
        + " {'id': 3, 'name': 'Dawn', 'shiftstart': 14400, 'shiftend': 43200},"
        + " {'id': 4, 'name': 'Rest', 'off': true, 'shiftstart': 0, 'shiftend': 0}],"
        + " 'wtbd_shiftmode': [{'id': 10, 'name': 'M10', 'status': 'C', 'createorg': 100, 'cyclemode': 'w', 'week': 1,"
        + " 'handleholiday': true, 'holhandleentry': [{'holhandlemethod': '2', 'assignshift': 1, 'holdatetypes': [3]}],"
        + " 'wtbd_shiftmodeentry': [" + week(1, 1, 1, 1, 1, 2, 3) + "]},"
        + " {'id': 11, 'name': 'M11', 'createorg': 100, 'cyclemode': 'w', 'week': 1, 'wtbd_shiftmodeentry': ["
        + week(1, 1, 1, 1, 1, 1, 1) + "]}, {'id': 12, 'name': 'M12', 'createorg': 100, 'cyclemode': 'w', 'week': 1,"
        + " 'handleholiday': true, 'holhandleentry': [{'holhandlemethod': '1', 'assignshift': 1, 'holdatetypes': [3]}],"
        + " 'wtbd_shiftmodeentry': [" + week(1, 1, 1, 1, 1, 1, 1) + "]}]}";

    /**
     * The n-th id goes to weekday n+1 of week 1, so week(1, 1, 1, 1, 1, 2, 3) puts Day on weekdays
     * 1-5, Night on 6 and Dawn on 7.
     */
    private static String week(int... shifts) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < shifts.length; i++) {
            // A comma goes before every row except the first.
            rows.append(i == 0 ? "" : ",").append("{'shiftid': ").append(shifts[i]).append(", 'weekday': ")
                .append(i + 1).append(", 'nweek': 1}");
        }
        return rows.toString();
    }

    private static String select(int... cells) {
        StringBuilder list = new StringBuilder();
        for (int cell : cells) {
            list.append(list.length() == 0 ? "" : ",").append(cell);
        }
        // The args are JSON text inside the script, so its quotes are escaped; select() with no
        // cells sends an empty list.
        return "{'custom': 'dutyrule', 'event': 'select', 'args': '{\\'selected\\':[" + list + "]}'}";
    }

    private static String script(String open, String... steps) {
        return run("{" + open + ", " + DATA + ", 'steps': [" + String.join(", ", steps) + "]}");
    }

    @Test
    void openFillsHolidayFieldsAndGridWithOverlapTip() {
        // Mode 10 loads its holiday row into the 0-suffixed fields. Night at index 5 is flagged
        // because it ends at 06:00 next day, after Dawn in the next cell starts at 04:00. The
        // selection starts on cell 0.
        String out = script("'form': 'wtbd_shiftmode', 'status': 'EDIT', 'pk': 10");
        assertLines(out, "value holhandlemethod0 = 2", "value assignshift0 = #1 Day", "value holdatetypes0 = [#3 H]",
            "notification (tip): 相邻班次存在时段重叠，请先调整后再操作。",
            "\"id\":2,\"index\":5,\"name\":\"Night\",\"shiftTimeOverLap\":true", "\"index\":6,\"name\":\"Dawn\"",
            "\"endindex\":6,\"mode\":\"w\",\"rows\":1,\"selectedCells\":[0]", "\"event\":\"init\"",
            "enable false: ctrlstrategy", "visible false: bar_modifyhis", "visible true: assignshift0");
    }

    @Test
    void cycleLengthKeepsCellsModeSwitchDropsThem() {
        // Two weeks give 14 cells, so endindex is 13. Switching to day mode drops the cells,
        // zeroes week, and with day 3 ends at index 2.
        String out = script("'form': 'wtbd_shiftmode', 'status': 'EDIT', 'pk': 11", "{'set': 'week', 'value': 2}",
            "{'set': 'cyclemode', 'value': 'd'}", "{'set': 'day', 'value': 3}");
        assertLines(out, "value week = 2", "\"index\":6,", "\"endindex\":13,\"mode\":\"w\",\"rows\":2",
            "value cyclemode = d", "enable true: day", "enable false: week", "value week = 0", "value day = 3",
            "{\"args\":{\"cells\":[],\"cols\":7,\"endindex\":2,\"mode\":\"d\",\"rows\":1");
    }

    @Test
    void shiftsGoIntoSelectedCellsAndAreCleared() {
        // addclazz without a selection gives a tip and is cancelled. The F7 lists only active,
        // enabled shifts of org 100. After cell 1 is cleared, cell 0 keeps Night, whose end is
        // 108000: 21600 (06:00) plus 86400 for the next day.
        String out = script("'form': 'wtbd_shiftmode'", "{'set': 'createorg', 'value': 100}", select(),
            "{'item': 'addclazz'}", select(0, 1), "{'item': 'addclazz'}", "{'close': 'F7_SHIFT', 'returnData': [2]}",
            select(1), "{'item': 'clearclazz'}");
        assertLines(out, "notification (tip): 请先选中单元格。", "cancelled: item addclazz",
            "form shown: bos_listf7 ADDNEW Modal params={} callback=F7_SHIFT list=wtbd_shift"
                + " filters=[status = C and (enable = 1)] useOrg=100",
            "\"index\":0,\"name\":\"Night\"", "\"index\":1,\"name\":\"Night\"", "\"event\":\"set\"",
            "value shiftmodechange = 1", "clearclazz", "{\"args\":[{\"end\":108000,\"id\":2,\"index\":0,"
                + "\"name\":\"Night\",\"shiftTimeOverLap\":false,\"start\":79200}],\"event\":\"set\"}");
    }

    @Test
    void holidaySettingsShowTheirFieldsAndAreSavedInTheEntry() {
        // With holiday handling on, method 2 and shift 1, the save writes seven week rows and the
        // holiday entry. Turning handling off again saves an empty holhandleentry.
        String out = script("'form': 'wtbd_shiftmode', 'status': 'EDIT', 'pk': 11",
            "{'set': 'handleholiday', 'value': true}", "{'set': 'holhandlemethod0', 'value': '2'}",
            "{'f7': 'assignshift0', 'pick': [1]}", "{'f7': 'holdatetypes0'}", "{'set': 'holdatetypes0', 'value': [3]}",
            "{'op': 'save'}", "{'set': 'holhandlemethod0', 'value': '1'}", "{'set': 'handleholiday', 'value': false}",
            "{'op': 'save'}");
        assertLines(out, "visible true: assignshift0",
            "f7 assignshift0: wtbd_shift filters=[status = C and (enable = 1)]", "value assignshift0 = #1 Day",
            "f7 holdatetypes0: wtbd_datetype filters=[enable = 1]", "entry rows created in wtbd_shiftmodeentry: 7",
            "value holhandlemethod[0] = 2", "value assignshift[0] = #1 Day", "value holdatetypes[0] = [#3 H]",
            "operation save: success", "visible false: assignshift0",
            "operation save: success", "\"holhandleentry\":[]",
            "\"nweek\":1,\"seq\":7,\"shiftid\":\"#1 Day\",\"weekday\":7}");
    }

    @Test
    void storedHolidayShiftIsKeptAndShownOnlyForTheAssignMethod() {
        // Mode 12 keeps the stored shift 1 under method 1 but hides it. Switching to method 2
        // shows the same value, which is then saved.
        String out = script("'form': 'wtbd_shiftmode', 'status': 'EDIT', 'pk': 12",
            "{'set': 'holhandlemethod0', 'value': '2'}", "{'op': 'save'}");
        assertLines(out, "value holhandlemethod0 = 1", "value assignshift0 = #1 Day", "visible false: assignshift0",
            "value holhandlemethod0 = 2", "visible true: assignshift0", "value assignshift[0] = #1 Day", "operation save: success");
        assertFalse(out.contains("value assignshift0 = null") || out.contains("holhandlepanel"));
    }

    @Test
    void restShiftAfterANightShiftDoesNotOverlap() {
        // Day goes on cells 0-4, Night on 5 and Rest on 6. Rest carries no times, so it cannot
        // overlap the Night before it.
        String out = script("'form': 'wtbd_shiftmode'", "{'set': 'createorg', 'value': 100}", select(0, 1, 2, 3, 4),
            "{'item': 'addclazz'}", "{'close': 'F7_SHIFT', 'returnData': [1]}", select(5), "{'item': 'addclazz'}",
            "{'close': 'F7_SHIFT', 'returnData': [2]}", select(6), "{'item': 'addclazz'}",
            "{'close': 'F7_SHIFT', 'returnData': [4]}", "{'op': 'save'}");
        assertLines(out, "\"index\":5,\"name\":\"Night\",\"shiftTimeOverLap\":false,\"start\":79200},"
            + "{\"id\":4,\"index\":6,\"name\":\"Rest\",\"shiftTimeOverLap\":false}", "operation save: success");
        assertFalse(out.contains("相邻班次存在时段重叠"));
    }

    @Test
    void saveChecksTheGridAndTheCycleCountThenRebuildsTheEntry() {
        // In day mode, save first fails on missing shifts and a blank day count. With day 2 and
        // Night in one cell, it asks for every cell. Dawn after Night overlaps; Day in its place
        // saves two rows.
        String out = script("'form': 'wtbd_shiftmode'", "{'set': 'cyclemode', 'value': 'd'}", "{'op': 'save'}",
            "{'set': 'day', 'value': 2}", "{'item': 'addclazz'}", "{'close': 'F7_SHIFT', 'returnData': [2]}",
            "{'op': 'save'}", select(1), "{'item': 'addclazz'}", "{'close': 'F7_SHIFT', 'returnData': [3]}",
            "{'op': 'save'}", "{'item': 'addclazz'}", "{'close': 'F7_SHIFT', 'returnData': [1]}", "{'op': 'save'}");
        assertLines(out, "notification (tip): 请添加班次。", "notification (error): 请按要求填写“天”。",
            "cancelled: operation save", "notification (tip): 请为所有单元格添加班次。", "cancelled: operation save",
            "notification (tip): 相邻班次存在时段重叠，请先调整后再操作。", "cancelled: operation save",
            "entry rows created in wtbd_shiftmodeentry: 2", "operation save: success",
            "\"nday\":1,\"seq\":1,\"shiftid\":\"#2 Night\"}",
            "\"nday\":2,\"seq\":2,\"shiftid\":\"#1 Day\"}");
        // A week count of 0 is refused just as a blank day count is.
        out = script("'form': 'wtbd_shiftmode'", "{'set': 'week', 'value': 0}", "{'op': 'save'}");
        assertLines(out, "notification (tip): 请添加班次。", "notification (error): 请按要求填写“周”。",
            "cancelled: operation save");
    }

    @Test
    void modifyFromViewReopensForEditAndClosingRefreshesTheList() {
        // The view form is opened from the list with click_from_view; bar_modifyhis reopens record
        // 10 for edit in the current form.
        String out = script("'form': 'wtbd_shiftmode', 'status': 'VIEW', 'pk': 10, 'parentList': 'wtbd_shiftmode',"
            + " 'params': {'click_from_view': 'click_from_view', 'vid': 10}", "{'item': 'bar_modifyhis'}",
            "{'closeForm': true}");
        assertLines(out, "visible false: bar_save", "enable false: conentpanel",
            "form shown: wtbd_shiftmode EDIT InCurrentForm pk=10 params={vid=10, param_currentlistpageid=null}"
                + " caption=班次模式 - 修改 - M10 billStatus=AUDIT",
            "list selection cleared: billlistap", "list refreshed: billlistap");
        // The bar_modifyhis item must not appear as the final text of any line.
        assertFalse(out.contains("bar_modifyhis\n"));
    }

    @Test
    void aShiftNotStoredShowsAnErrorAndTheNextPickStillWorks() {
        String out = script("'form': 'wtbd_shiftmode', 'status': 'EDIT', 'pk': 11", select(0, 1), "{'item': 'addclazz'}",
            "{'close': 'F7_SHIFT', 'returnData': [99]}", "{'close': 'F7_SHIFT', 'returnData': [3]}");
        // Shift 99 is not in the data, so the error names it; the next F7 return still fills cell
        // 0 with Dawn.
        assertLines(out, "notification (error): 找不到班次信息:99。", "'returnData':[3]".replace('\'', '"'),
            "\"id\":3,\"index\":0,\"name\":\"Dawn\"", "= data");
    }
}
