/*
 * Exercises the wtbd_timetype form with run scripts built from step fragments and checks the
 * printed output. MONDAY_ON and range each return fragments that end in ", ", so another step must
 * follow them before newTimeType closes the step list. The tests cover weekday ranges under
 * datatype '3', the fixed-range entry under datatype '2', the checks run by save and submit, and
 * how stored weekentry rows load into the day fields.
 */
package kd.wtc.wtbd.fromplugin.web.timesplit;

import static kd.wtc.wtbd.fromplugin.RunScripts.assertLines;
import static kd.wtc.wtbd.fromplugin.RunScripts.run;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class TimeTypeEditTest {
    /**
     * Sets datatype '3', turns Monday on and picks mode '2'. The save test drops the leading
     * datatype step with substring because its datatype is already '3' by then.
     */
    private static final String MONDAY_ON = "{'set': 'datatype', 'value': '3'}, {'set': 'mondayswitch', 'value': true},"
        + " {'set': 'mondaydwonlist', 'value': '2'}, ";

    /**
     * Wraps the fragments in a wtbd_timetype script that has no status, pk or data, and returns
     * the run's output.
     */
    private static String newTimeType(String steps) {
        return run("{'form': 'wtbd_timetype', 'steps': [" + steps + "]}");
    }

    /**
     * Example: range("monday", 2, 39600, 43200) gives steps that set mondayrange2_starttime to
     * 39600 and mondayrange2_endtime to 43200.
     */
    private static String range(String day, int n, int start, int end) {
        return "{'set': '" + day + "range" + n + "_starttime', 'value': " + start + "}, {'set': '" + day + "range" + n
            + "_endtime', 'value': " + end + "}, ";
    }

    @Test
    void rangesAreAddedUpToFiveAndADeletedOneMovesTheLaterUp() {
        // Adds between filled ranges reach row 3, two more reach row 5, and one further add gives
        // the five-range tip. Deleting row 2 moves row 3's 46800–50400 into slot 2, sets slot 3 to
        // -1 and hides row 5. The final add shows row 5 again.
        String out = newTimeType(MONDAY_ON + range("monday", 1, 28800, 36000) + "{'click': 'mondaytimeadd'}, "
            + range("monday", 2, 39600, 43200) + "{'click': 'mondaytimeadd'}, " + range("monday", 3, 46800, 50400)
            + "{'click': 'mondaytimeadd'}, {'click': 'mondaytimeadd'}, {'click': 'mondaytimeadd'},"
            + " {'click': 'mondaytimedel2'}, {'click': 'mondaytimeadd'}");
        assertLines(out, "visible true: mondayadddel2", "must input true: mondaytime2", "must input true: mondaytime5",
            "notification (tip): 最多只能添加5个时段", "visible false: mondayadddel5", "must input false: mondaytime5",
            "value mondayrange2_starttime = 46800", "value mondayrange2_endtime = 50400",
            "value mondayrange3_starttime = -1", "visible true: mondayadddel5");
    }

    @Test
    void dayOffOrWithoutRangesClearsAndHidesThemOnWithRangesShowsTheFirst() {
        // Switching Monday off clears the filled range 2 to -1 and hides its row. Switching back
        // on shows only row 1. Mode '1' then hides row 1 and drops its required mark.
        String out = newTimeType(MONDAY_ON + "{'click': 'mondaytimeadd'}, " + range("monday", 2, 39600, 43200)
            + "{'set': 'mondayswitch', 'value': false}, {'set': 'mondayswitch', 'value': true},"
            + " {'set': 'mondaydwonlist', 'value': '1'}");
        assertLines(out, "must input true: mondaytime1", "visible true: mondayadddel1", "value mondayswitch = false",
            "must input false: mondaytime1", "value mondayrange2_starttime = -1", "visible false: mondayadddel2",
            "value mondayswitch = true", "must input true: mondaytime1", "visible true: mondayadddel1",
            "value mondaydwonlist = 1", "must input false: mondaytime1", "visible false: mondayadddel1");
    }

    @Test
    void customDataTypeResetsWeekdayModesAndFreesFixedColumns() {
        // Moving to datatype '3' resets Sunday's mode from '2' to '1' and makes begintime and
        // etagdate optional. Moving back to '2' makes them required again.
        String out = newTimeType("{'set': 'sundaydwonlist', 'value': '2'}, {'set': 'datatype', 'value': '3'},"
            + " {'set': 'datatype', 'value': '2'}");
        assertLines(out, "value datatype = 3", "value sundaydwonlist = 1", "must input false: begintime",
            "must input false: etagdate", "value datatype = 2", "must input true: begintime", "must input true: etagdate");
    }

    @Test
    void fixedRangesAreCheckedWhileEditedAndASameDayEndLocksTheStartDay() {
        // Row 0 starts at 28800. An end of 25200 falls before that start, and an end of 82800 runs
        // past row 1's begin of 79200, so both raise errors. An end of exactly 79200 raises none,
        // as the assertFalse below checks. Setting row 1's etagdate to D copies D into its
        // stagdate and disables it; C enables it again.
        String out = run("{'form': 'wtbd_timetype', 'status': 'EDIT', 'pk': 20, 'data': {'wtbd_timetype': [{'id': 20,"
            + " 'datatype': '2', 'fixtimeentity': [{'begintime': 28800, 'stagdate': 'D', 'endtime': 43200, 'etagdate': 'D'},"
            + " {'begintime': 79200, 'stagdate': 'D', 'endtime': 7200, 'etagdate': 'C'}]}]}, 'steps': ["
            + "{'set': 'endtime', 'value': 25200, 'row': 0}, {'set': 'endtime', 'value': 82800, 'row': 0},"
            + " {'set': 'endtime', 'value': 79200, 'row': 0},"
            + " {'set': 'etagdate', 'value': 'D', 'row': 1}, {'set': 'etagdate', 'value': 'C', 'row': 1}]}");
        assertLines(out, "value endtime[0] = 25200", "notification (error): 开始时间必须早于结束时间",
            "value endtime[0] = 82800", "notification (error): 该时段包含在已存在的时段范围内，请确认后重新填写。",
            "value endtime[0] = 79200\n>", "value etagdate[1] = D",
            "value stagdate[1] = D", "enable false [1]: stagdate", "value etagdate[1] = C", "enable true [1]: stagdate");
        assertFalse(out.substring(out.indexOf("value endtime[0] = 79200")).contains("notification (error)"));
    }

    @Test
    void saveChecksTheRangesOfItsDataTypeAndKeepsOnlyItsEntry() {
        // The first save fails for missing fixed ranges. After datatype '3' creates seven
        // weekentry rows, the next save fails because no day is on. Submit then fails for range 2
        // running from 39600 to 36000, and again for starting before range 1's end of 43200;
        // 46800–50400 passes. Monday stores two ranges with -1 in its unused slots; Friday, on but
        // without ranges, stores 0 ends and count 0.
        String out = newTimeType("{'op': 'save'}, {'set': 'datatype', 'value': '3'}, {'op': 'save'}, "
            + MONDAY_ON.substring(MONDAY_ON.indexOf("{'set': 'monday")) + range("monday", 1, 28800, 43200)
            + "{'click': 'mondaytimeadd'}, " + range("monday", 2, 39600, 36000) + "{'op': 'submit'}, "
            + range("monday", 2, 39600, 50400) + "{'op': 'submit'}, " + range("monday", 2, 46800, 50400)
            + "{'set': 'fridayswitch', 'value': true}, {'op': 'submit'}");
        assertLines(out, "notification (error): 请维护固定时段信息。", "cancelled: operation save",
            "entry rows created in weekentry: 7", "notification (error): 请至少开启一天。", "cancelled: operation save",
            "notification (error): 自定义时间段开始时间必须早于结束时间。", "cancelled: operation submit",
            "notification (error): 该时段包含在已存在的时段范围内，请确认后重新填写。", "cancelled: operation submit",
            "operation submit: success", "\"fixtimeentity\":[]",
            "{\"dayenable\":true,\"end1\":43200,\"end2\":50400,\"end3\":-1,\"end4\":-1,\"end5\":-1,",
            "\"start1\":28800,\"start2\":46800,\"start3\":-1,\"start4\":-1,\"start5\":-1,\"timerangecount\":2,"
                + "\"timetype\":\"2\",\"weekday\":1}",
            "{\"dayenable\":true,\"end1\":0,", "\"timerangecount\":0,\"timetype\":\"1\",\"weekday\":5}");
    }

    @Test
    void openLoadsWeekRowsIntoTheDayFieldsAndViewLocksTheForm() {
        // The weekday 1 row fills the Monday fields and weekday 2 fills the Tuesday ones, with
        // Tuesday's empty timetype shown as mode '1'. VIEW disables the header fields and hides
        // the add and delete buttons.
        String out = run("{'form': 'wtbd_timetype', 'status': 'VIEW', 'pk': 21, 'data': {'wtbd_timetype': [{'id': 21,"
            + " 'datatype': '3', 'weekentry': [{'weekday': 1, 'dayenable': true, 'timetype': '2', 'timerangecount': 2,"
            + " 'start1': 28800, 'end1': 43200, 'start2': 46800, 'end2': 64800}, {'weekday': 2, 'dayenable': true,"
            + " 'timetype': ''}]}]}}");
        assertLines(out, "enable false: id, number, name, status, datatype, mondayswitch", "must input false: begintime",
            "visible false: mondaytimeadd", "visible false: sundaytimedel5", "value mondayswitch = true",
            "value mondaydwonlist = 2", "value mondayrange1_starttime = 28800", "value mondayrange2_endtime = 64800",
            "visible true: mondayadddel2", "value tuesdayswitch = true", "value tuesdaydwonlist = 1");
    }
}
