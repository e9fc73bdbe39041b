/*
 * Runs JSON scripts from examples/wscal and checks the calendar-model pages: the cycle grid, save
 * checks, the special-rule dialog, F7 filters and the floordate parameter. The public example
 * method is also imported by WorkCalComEditTest, so both classes read the same folder.
 */
package kd.wtc.wtbd.fromplugin.web.workschedule;

import static kd.wtc.wtbd.fromplugin.RunScripts.assertLines;
import static kd.wtc.wtbd.fromplugin.RunScripts.run;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

public class CalendarModelEditTest {
    /**
     * Runs the named script as stored, with nothing replaced.
     */
    public static String example(String name) throws IOException {
        return example(name, "", "");
    }

    /** Runs a script of examples/wscal with one text replaced. */
    static String example(String name, String from, String to) throws IOException {
        // The file is read whole as UTF-8. replace edits every occurrence of from, so a one-off
        // edit needs a text that occurs only once in the script.
        return run(new String(Files.readAllBytes(Paths.get("examples/wscal/" + name + ".json")), StandardCharsets.UTF_8)
            .replace(from, to));
    }

    @Test
    void cycleGridIsInitialisedClampedAndAnswersItsEvents() throws IOException {
        // The grid starts as seven week cells, five of them set. A loopfactor of 0 is followed by
        // 1. Mode B brings loopfactor 7 and day mode, and the tips cover delete, selection and
        // already-working cells.
        assertLines(example("calmodel-grid"), "visible true: cuscycleflex, fieldgrouppanelap", "must input true: loopmode",
            "\"cells\":[1,1,1,1,1,0,0],\"cols\":7,\"endindex\":6,\"lock\":false,\"mode\":\"w\"", "value loopfactor = 0",
            "value loopfactor = 1", "\"endindex\":13", "value loopmode = B", "value loopfactor = 7",
            "\"cells\":[1,0,0,0,0,0,0],\"cols\":7,\"endindex\":6,\"lock\":false,\"mode\":\"d\"", "\"endindex\":9,",
            "(tip): 没有可删除的数据。", "(tip): 请先选单元格。", "(tip): 该单元格已是工作日。",
            "value cycperiodtxt = 1,1,0,0,1,0,0,0,0,1", "value loopmode = A", "visible true: flexpanelap");
    }

    @Test
    void dateTypesGivenByIdCarryTheirDateProperty() throws IOException {
        // Date types given by id come out with their date property's label.
        assertLines(example("specrule-ids"), "value dateprop[0] = #1 Work day", "value dateprop[1] = #1 Work day",
            "operation save: success [1]");
        assertLines(example("datetypeadj-ids"), "调整为Normal work（Work day）。", "调整为Special rest（Off day）。");
    }

    @Test
    void saveChecksWorkDaysAndSpecialRows() throws IOException {
        String out = example("calmodel-save-week");
        // bar_save is cancelled in turn for having no work day, for crossing ranges, for a start
        // before 2026-01-01 and for a start after the end, before a save finally succeeds.
        assertLines(out, "(tip): 工作日设置：至少需要选择一天作为工作日。", "cancelled: item bar_save",
            "(error): 时间段存在交叉，请重新填写。", "cancelled: item bar_save",
            "(error): 开始日期不能早于最早允许变更的日期2026-01-01。", "cancelled: item bar_save",
            "(error): 开始日期不能晚于结束日期，请重新填写。", "cancelled: item bar_save", "operation save: success [1]");
    }

    @Test
    void cycleSaveWaitsForTheGridData() throws IOException {
        String out = example("calmodel-save-cycle");
        // bar_save first asks the grid for its data and cancels itself. Saving happens only once
        // cycperiodtxt arrives, and 0,0,0 is refused.
        assertLines(out, "\"args\":\"save\",\"event\":\"getData\"", "cancelled: item bar_save", "value cycperiodtxt = 0,0,0",
            "(tip): 工作日设置：至少需要选择一天作为工作日。", "value cycperiodtxt = 1,0,1", "operation save: success",
            "\"cells\":[1,0,1]", "> {\"item\":\"bar_save\"}", "\"args\":\"save\",\"event\":\"getData\"",
            "cancelled: item bar_save", "value cycperiodtxt = 1,1,0", "operation save: success", "\"cycperiodtxt\":\"1,1,0\"");
        // No save line may appear before the 1,0,1 data arrives.
        assertFalse(out.substring(0, out.indexOf("1,0,1")).contains("operation save"));
    }

    @Test
    void specialRowsComeFromTheRuleDialogAfterItsChecks() throws IOException {
        // The modal rule dialog checks the date floor, the end against the start, duplicates and a
        // missing date property before it closes. Its values then fill rows 1 and 2.
        assertLines(example("calmodel-specrule"), "form shown: wtbd_newspecrule ADDNEW Modal", "callback=newentry",
            "page opened: wtbd_newspecrule", "must input true: dateproperty",
            "f7 dateproperty: wtbd_dateproperty filters=[number in [DS-0001, DS-0002], enable != 0]",
            "(error): 最多允许修改2026-01-01之后的日期，请重新选择日期。", "(error): 结束日期需要大于等于开始日期。",
            "(error): 已存在相同时段，请重新选择。", "(error): 请选择日期属性。", "cancelled: operation save",
            "f7 datetype: wtbd_datetype filters=[dateproperty.number in [DS-0001, DS-0002], enable != 0]",
            "form closed: wtbd_newspecrule", "value startdate[1] = 2026-03-05", "value dateprop[1] = #2 Off day",
            "value datetype[1] = #11 Rest day", "value enddate[2] = 2026-03-12", "operation save: success [1]",
            "\"enddate\":\"2026-03-12\"");
    }

    @Test
    void holidayCombinationAndDatePropertyF7Filters() throws IOException {
        assertLines(example("calmodel-specrule"), "f7 dateprop: wtbd_dateproperty filters=[id in [1, 2]]",
            "f7 holidaycombine: wtbd_holidayportfolio filters=[iscurrentversion = true]");
    }

    @Test
    void floorDateShownOnlyWhileHistoryMayBeModified() throws IOException {
        String out = example("calmodelparam");
        // floordate is visible only while ismodifyhis is true and comes back empty when that is
        // turned on again. The stored value is 2025-06-01.
        assertLines(out, "visible true: floordate", "value ismodifyhis = false", "visible false: floordate", "value floordate = 20",
            "value ismodifyhis = true", "visible true: floordate", "value floordate = null", "\"floordate\":\"2025-06-01\"");
        assertLines(example("calmodelparam-new"), "visible false: floordate", "value floordate = 20");
    }
}
