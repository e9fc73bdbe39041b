/*
 * Tests the punch rule form together with its per-segment wtbd_timeseq pages, which are opened
 * into worktimeflex containers, plus the close prompt and the trial form wtbd_tctestcomp. Most
 * cases run JSON scripts from examples/takecard through example, which TakeCardConfigEditTest also
 * calls. On save, the segment pages are checked and then written into wtbd_tcardruleentry, one row
 * per segment.
 */
package kd.wtc.wtbd.fromplugin.web.takerule;

import static kd.wtc.wtbd.fromplugin.RunScripts.assertLines;
import static kd.wtc.wtbd.fromplugin.RunScripts.run;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import kd.bos.stub.Runner;

public class TakeCardRuleEditTest {
    /** Runs a script of examples/takecard and returns what it printed. */
    public static String example(String name) {
        return example(name, "", "");
    }

    /** Runs a script of examples/takecard with one text replaced. */
    public static String example(String name, String from, String to) {
        try {
            // The file is read as UTF-8 and gets one plain text replacement before Runner.run, so
            // a test can reuse a script with one value changed, such as EDIT to VIEW.
            return Runner.run(new String(Files.readAllBytes(Paths.get("examples/takecard/" + name + ".json")),
                StandardCharsets.UTF_8).replace(from, to));
        } catch (IOException e) {
            // The IOException is wrapped unchecked so callers need no throws clause; a missing
            // script fails the test.
            throw new IllegalStateException(e);
        }
    }

    @Test
    void openRuleOpensOneFilledSegmentPagePerEntryRow() {
        String out = example("rule-open");
        // Each entry row gets a flex container and a page (page2 in worktimeflex1, page3 in
        // worktimeflex2), labelled with its segment number.
        assertLines(out, "controls added to worktimeflex: worktimeflex1, worktimeflex2",
            "page opened: wtbd_timeseq page2 in worktimeflex1", "text label_num = 1", "value sbeforescope = 60",
            "page opened: wtbd_timeseq page3 in worktimeflex2", "text label_num = 2", "value stakecardrule = 5",
            "must input false: etakecardsamelen", "must input true: stakecardsamelen",
            "must input false: etakecardsamelen", "enable true: sbeforescope");
    }

    @Test
    void segmentPagesOfAViewedRuleAreLocked() {
        // In VIEW, the segment pages keep their must-input marks but their fields are disabled.
        assertLines(example("rule-trial", "\"EDIT\"", "\"VIEW\""), "page opened: wtbd_timeseq page3 in worktimeflex2",
            "must input true: etakecardrule", "enable false: sbeforescope, safterscope, stakecardrule, stakecardsamelen, ebeforescope");
    }

    @Test
    void saveChecksSegmentPagesThenWritesThemToTheEntry() {
        // The first save fails while segment 1 lacks its "same distance" setting; the next save
        // writes both segments.
        assertLines(example("rule-open"), "notification (tip): 请按要求填写：“上班时段1：“(时段开始)最近卡点距离一致时”。”",
            "cancelled: operation save", "entry rows created in wtbd_tcardruleentry: 2", "operation save: success [1]",
            "\"stakecardrule\":\"5\",\"stakecardsamelen\":\"2\",\"timeseq\":1}", "{\"eafterscope\":90,");
    }

    @Test
    void newRuleWithTypedNameSavesItsSegmentPages() {
        assertLines(example("rule-save"), "page opened: wtbd_timeseq page4 in worktimeflex3",
            "notification (tip): 请按要求填写：“上班时段3：“(时段开始)最近卡点距离一致时”。”", "cancelled: operation save",
            "entry rows created in wtbd_tcardruleentry: 3", "value classtimenum = 3", "operation save: success",
            "\"name\":\"Three shifts\"", "\"stakecardsamelen\":\"1\",\"timeseq\":3}");
    }

    @Test
    void configNeedsDateFollowsDateAndOffScheduleRangeIsChecked() {
        // The config F7 needs an effective date first, and its filter compares firstbsed with that
        // date. Setting the date clears the chosen config, and a start later than the end is
        // refused before the final save passes.
        assertLines(example("rule-new"), "notification (error): 请先选择生效日期。", "cancelled: f7 takecardconfig",
            "filters=[firstbsed <= ", "form shown: wtbd_timeseq ADDNEW InContainer params={num=1, startRule=true, endRule=false}",
            "page opened: wtbd_timeseq", "visible false: ebeforescope, eafterscope, etakecardrule, etakecardsamelen",
            "> {\"set\":\"bsed\",\"value\":\"2025-12-01\"}", "value takecardconfig = null", "form closed: wtbd_timeseq",
            "form closed: wtbd_timeseq", "> {\"op\":\"new\"}", "form closed: wtbd_timeseq", "operation new: success",
            "must input false: takecardconfig", "notification (error): 取卡开始时间须早于取卡结束时间。",
            "cancelled: operation save", "operation save: success");
        // a cleared date keeps the config
        assertLines(example("rule-new", "\"2025-12-01\"", "null"), "> {\"set\":\"bsed\"}",
            "value bsed = null\n> {\"set\":\"bsed\",\"value\":\"2026-03-01\"}");
    }

    @Test
    void offScheduleRangeOverTwoDaysIsRefused() {
        // Moving the start from 01:00 (3600) to 04:00 (14400) shortens the range by three hours
        // and brings it within 48 hours.
        String out = run("{'form': 'wtbd_takecardrule', 'steps': [{'set': 'isoff', 'value': true},"
            + " {'set': 'offrefdaystart', 'value': 'Q'}, {'set': 'takecardstarttime', 'value': 3600},"
            + " {'set': 'offrefdayend', 'value': 'C'}, {'set': 'takecardendtime', 'value': 7200}, {'op': 'save'},"
            + " {'set': 'takecardstarttime', 'value': 14400}, {'op': 'save'}]}");
        assertLines(out, "notification (error): 取卡范围不能超过48小时，请修改。", "cancelled: operation save",
            "operation save: success");
        // A blank start time is accepted and saved as null.
        assertLines(run("{'form': 'wtbd_takecardrule', 'steps': [{'set': 'isoff', 'value': true},"
            + " {'set': 'takecardstarttime', 'value': null}, {'set': 'takecardendtime', 'value': 7200}, {'op': 'save'}]}"),
            "value takecardstarttime = null", "operation save: success");
    }

    @Test
    void closingWithChangedSegmentsAsksThenLeaves() {
        // The confirm lists the changed fields per segment; the first close is cancelled, then the
        // form closes.
        assertLines(example("rule-close"), "confirm OKCancel (callback_close): 检测到您有更改内容",
            "上班时段1变动字段：时段开始前范围（分钟） / 上班时段2变动字段：取卡方式（结束)", "cancelled: close",
            "form closed: wtbd_takecardrule", "operation close: success");
    }

    @Test
    void trialPicksEffectivePunchesPerSegment() {
        String out = example("rule-trial");
        // The trial refuses two punches at the same time on the same base day. It then picks 31800
        // (08:50) and 43500 (12:05) for segment 1, and 46500 (12:55) to 1800 next day (C) for
        // segment 2.
        assertLines(out, "form shown: wtbd_tctestcomp ADDNEW Modal params={timeSeqList=[{",
            "list filters=[id in [21]]", "entry rows created in entryentity1: 2",
            "value punchtime[3] = 43500", "notification (tip): 同一个“基准日”，不能出现同一个时间点。",
            "> {\"item\":\"trial\"", "notification (tip): 同一个“基准日”，不能出现同一个时间点。",
            "notification (success): 试算已完成，请查看结果。",
            "\"basedayend\":\"D\",\"basedaystart\":\"D\",\"id\":0,\"seq\":1,\"timefield2\":31800,\"timefield4\":43500",
            "\"basedayend\":\"C\",\"basedaystart\":\"D\",\"id\":0,\"seq\":2,\"timefield2\":46500,\"timefield4\":1800",
            "form closed: wtbd_tctestcomp");
        // Closing the trial form raises no prompt.
        assertFalse(out.contains("cancelled: close"));
        // the last segment has no end point: the results run out after its start
        assertLines(example("rule-trial", "\"isworktimestart\": false, \"isworktimeend\": true",
            "\"isworktimestart\": false, \"isworktimeend\": false"), "notification (success): 试算已完成，请查看结果。",
            "\"basedaystart\":\"D\",\"id\":0,\"seq\":2,\"timefield2\":46500");
    }

    @Test
    void trialTakesAtMostFiftyPunches() {
        StringBuilder steps = new StringBuilder();
        // 51 adds: rows 0 to 49 fill the 50-row limit and the 51st is cancelled.
        for (int i = 0; i < 51; i++) {
            steps.append(i == 0 ? "" : ", ").append("{'op': 'newentry_1'}");
        }
        String out = run("{'form': 'wtbd_tctestcomp', 'steps': [" + steps + "]}");
        assertLines(out, "entry row added: entryentity[49]", "notification (tip): 新增打卡记录最多为50条。",
            "cancelled: operation newentry_1");
        assertFalse(out.contains("entryentity[50]"));
    }
}
