/*
 * Exercises the period cycle config form through scripted steps: layout as type and unit change,
 * checks on typed values, save checks and period generation. The edit helper opens a stored config
 * in EDIT status beside fixed data: quota generation configs pointing at cycle sets 6 (datastatus
 * 1) and 5 (datastatus 0), one attendance file for person 501, and four attendance periods of that
 * person given out of date order.
 */
package kd.wtc.wtbd.fromplugin.web.duringcycle;

import static kd.wtc.wtbd.fromplugin.RunScripts.assertLines;
import static kd.wtc.wtbd.fromplugin.RunScripts.run;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class CycSetEditTest {
    /**
     * The config is stored under its pk, so pk 6 meets the save refusal for a referenced config
     * while pk 5 does not.
     */
    private static String edit(long pk, String config, String steps) {
        return run("{'form': 'wtbd_pcycleconfig', 'status': 'EDIT', 'pk': " + pk + ", 'data': {'wtbd_pcycleconfig': [{'id': "
            + pk + ", " + config + "}], 'wtp_qtgenconfig': [{'id': 60, 'cycset': {'id': 6}, 'datastatus': '1'},"
            + " {'id': 61, 'cycset': {'id': 5}, 'datastatus': '0'}], 'wtp_attfile': [{'id': 21, 'attperson': {'id': 501, 'boid': 501}}],"
            + " 'wtp_perattperiod': [{'id': 1, 'attperson': 501, 'startdate': '2026-01-26', 'enddate': '2026-02-25'},"
            + " {'id': 2, 'attperson': 501, 'startdate': '2026-02-26', 'enddate': '2026-03-25'},"
            + " {'id': 3, 'attperson': 501, 'startdate': '2026-03-26', 'enddate': '2026-04-25'},"
            + " {'id': 4, 'attperson': 501, 'startdate': '2025-12-26', 'enddate': '2026-01-25'}]},"
            + " 'forms': {'wtp_perattperiod': {'fields': {'attperson': {'type': 'long'}, 'startdate': {'type': 'date'},"
            + " 'enddate': {'type': 'date'}}}}, 'steps': [" + steps + "]}");
    }

    @Test
    void layoutFollowsTypeUnitAndStartDateAndShowsPrompts() {
        // Runs on a new form: attendance period (E) is offered as a unit while the type is A, and
        // is gone after the type changes to D, which also clears the chosen unit.
        String out = run("{'form': 'wtbd_pcycleconfig', 'steps': [{'set': 'cyctype', 'value': 'A'}, {'set': 'cycunit', 'value': 'E'},"
            + " {'set': 'cyctype', 'value': 'D'}, {'set': 'cycunit', 'value': 'C'}, {'set': 'iscyctodata', 'value': true},"
            + " {'set': 'prostartdate', 'value': 'A'}, {'set': 'ischeckcycass', 'value': true}, {'set': 'proenddate', 'value': '2027-01-01'}]}");
        // assertLines checks order, so each expected line must follow the one before; the cycselec
        // items run 1 to 28 and then -1 for the last day.
        assertLines(out, "visible false: attfile", "combo items cycunit: [A=日, B=周, C=月, E=考勤期间, D=年]",
            "field tip proenddate: 不填写时", "value iscyctodata = false", "must input false: gapint",
            "value cycunit = null", "combo items cycunit: [A=日, B=周, C=月, D=年]", "must input true: gapint", "must input true: unit",
            "combo items cycselec: [1=1, 2=2", "28=28, -1=最后一日]", "must input false: cycselec",
            "value iscyctodata = true", "must input true: cycselec", "must input true: cycrefdate", "must input false: selfdate",
            "must input true: attachtype", "must input true: attachunit", "field tip proenddate cleared");
    }

    @Test
    void valuesAreCheckedAsTyped() {
        // Values are checked as each is set: a non-number, an empty item, eleven values, a
        // non-numeric gap, then type A with two values, and a gap of 10000, above the 9999 limit.
        String out = edit(5, "'cyctype': 'C', 'cycunit': 'A'", "{'set': 'cycvalues', 'value': '1,x'}, {'set': 'cycvalues', 'value': '1,,2'},"
            + " {'set': 'cycvalues', 'value': '1,2,3,4,5,6,7,8,9,10,11'}, {'set': 'gapint', 'value': 'abc'}, {'set': 'cyctype', 'value': 'A'},"
            + " {'set': 'cycvalues', 'value': '1,2'}, {'set': 'gapint', 'value': '10000'}");
        // The gapint line followed at once by the next prompt shows that 'abc' printed no message.
        assertLines(out, "“循环数值”可输入最多10个1-9999正整数值", "“循环数值”请输入1-9999之间的正整数值。", "“循环数值”，最多可输入10个",
            "value gapint = abc\n>", "定期循环，“循环数值”只能输入一个正整数", "“间隔数值”请输入1-9999之间的正整数值。");
    }

    @Test
    void saveChecksValuesEndDateAndReferencesThenClearsUnusedFields() {
        // cycvalues 0 is below the 1-9999 range and selfdate 2027-01-01 falls after proenddate
        // 2026-12-31, so save and submit are each cancelled on one check; once both are fixed,
        // cycselec and gapint are cleared before submitandaudit succeeds.
        String config = "'cyctype': 'A', 'cycunit': 'C', 'cycvalues': '0', 'gapint': '3', 'cycselec': '15', 'prostartdate': 'B',"
            + " 'selfdate': '2027-01-01', 'proenddate': '2026-12-31'";
        String out = edit(5, config, "{'item': 'bar_save'}, {'set': 'cycvalues', 'value': '2'}, {'op': 'submit'},"
            + " {'set': 'selfdate', 'value': '2026-02-01'}, {'op': 'submitandaudit'}, {'op': 'unaudit'}");
        assertLines(out, "“循环数值”请输入1-9999之间的正整数值。", "cancelled: operation save", "“自定义日期”应早于或等于“期间结束日期”",
            "cancelled: operation submit", "value cycselec = null", "value gapint = null", "operation submitandaudit: success [5]",
            "operation unaudit: success");
        // pk 6 is referenced by quota config 60, so both save and unaudit are refused with the
        // referenced message.
        String used = edit(6, "'cyctype': 'B', 'cycunit': 'A', 'cycvalues': '5', 'gapint': '2'", "{'op': 'save'}, {'op': 'unaudit'}");
        assertLines(used, "该期间循环配置已经被定额生成配置引用，不能修改。", "cancelled: operation save",
            "该期间循环配置已经被定额生成配置引用，不能修改。", "cancelled: operation unaudit");
    }

    @Test
    void periodsAreGeneratedFromReferenceDateSelfDateOrAttendancePeriods() {
        // Reference-date mode: closing the picker without data generates nothing; a picked
        // 2026-01-15 with a three-month cycle gives three periods, the last cut at proenddate
        // 2026-08-31.
        String ref = edit(8, "'cyctype': 'A', 'cycunit': 'C', 'cycvalues': '3', 'prostartdate': 'A', 'proenddate': '2026-08-31'",
            "{'op': 'cul'}, {'close': 'selectRefDate'}, {'close': 'selectRefDate', 'returnData': '2026-01-15'}");
        assertLines(ref, "form shown: wtbd_pcycleconfigtrial ADDNEW Modal params={proenddate=2026-08-31, id=8, cycunit=C} callback=selectRefDate",
            "> {\"close\":\"selectRefDate\"}\n>", "共生成3个期间：\n2026-01-15 ~ 2026-04-14\n2026-04-15 ~ 2026-07-14\n2026-07-15 ~ 2026-08-31\n");
        // Declining the no-reference-date confirm stops generation; after confirming, the first
        // period starts 2026-03-09, the Monday after the Wednesday self date, and week lengths 1
        // and 2 alternate with one-week gaps (03-16 to 03-22, 04-06 to 04-12, 04-20 to 04-26), the
        // last period cut at 04-30.
        String self = edit(9, "'cyctype': 'D', 'cycunit': 'B', 'iscyctodata': true, 'cycselec': '1', 'cycvalues': '1,2', 'gapint': '1',"
            + " 'unit': 'A', 'prostartdate': 'B', 'selfdate': '2026-03-04', 'proenddate': '2026-04-30'",
            "{'op': 'cul'}, {'confirm': 'executejob', 'result': 'No'}, {'op': 'cul'}, {'confirm': 'executejob', 'result': 'Yes'}");
        assertLines(self, "confirm YesNo (executejob): 循环配置中无参照日期配置", "'result':'No'".replace('\'', '"') + "}\n>",
            "共生成4个期间：\n2026-03-09 ~ 2026-03-15\n2026-03-23 ~ 2026-04-05\n2026-04-13 ~ 2026-04-19\n2026-04-27 ~ 2026-04-30\n");
        // With no proenddate the trial gets 2999-12-31; after picking attendance file 21 of person
        // 501, periods of that person starting on or after 2026-01-01 are taken one on, one off,
        // so 01-26 to 02-25 and 03-26 to 04-25 remain.
        String att = edit(10, "'cyctype': 'B', 'cycunit': 'E', 'cycvalues': '1', 'gapint': '1', 'prostartdate': 'A'",
            "{'op': 'cul'}, {'close': 'selectRefDate', 'returnData': '2026-01-01'}, {'f7': 'attfile', 'pick': [21]}");
        assertLines(att, "params={proenddate=2999-12-31", "f7 attfile: wtp_attfile", "value attfile = #21",
            "共生成2个期间：\n2026-01-26 ~ 2026-02-25\n2026-03-26 ~ 2026-04-25\n");
        // A new form that was never saved has no pk, so cul stops with the save-first tip even
        // after the confirm, and no period list is printed.
        String unsaved = run("{'form': 'wtbd_pcycleconfig', 'steps': [{'set': 'cyctype', 'value': 'A'}, {'set': 'cycunit', 'value': 'A'},"
            + " {'set': 'cycvalues', 'value': '1'}, {'set': 'selfdate', 'value': '2026-01-01'}, {'op': 'cul'}, {'confirm': 'executejob', 'result': 'Yes'}]}");
        assertLines(unsaved, "notification (tip): 请先保存期间循环配置。");
        assertFalse(unsaved.contains("共生成"));
    }
}
