/*
 * Tests the punch configuration form, mostly with scripts under examples/takecard run through
 * TakeCardRuleEditTest.example. The traces follow the punch-count combo and the entry rows as the
 * period count changes, the card-point clicks, and the save checks on the punch count and on the
 * period limit.
 */
package kd.wtc.wtbd.fromplugin.web.takeconfig;

import static kd.wtc.wtbd.fromplugin.RunScripts.assertLines;
import static kd.wtc.wtbd.fromplugin.RunScripts.run;

import org.junit.jupiter.api.Test;

import kd.wtc.wtbd.fromplugin.web.takerule.TakeCardRuleEditTest;

class TakeCardConfigEditTest {
    @Test
    void openAndPeriodCountRebuildItemsAndRows() {
        // The punch-count combo offers sets of even counts that change with the period count. The
        // entry is rebuilt with one row per period, and with a single period only 2 remains.
        assertLines(TakeCardRuleEditTest.example("config"), "combo items classgetnum: [2=2, 4=4]",
            "enable false [2]: isworktimeend", "combo items classtimenum: [1=1, 2=2, 3=3, 4=4, 5=5]",
            "\"time\":{\"disable\":false,\"index\":0,\"value\":\"工作时段1\"}}", "\"event\":\"init\"",
            "combo items classgetnum: [2=2, 4=4, 6=6]", "entry rows created in entryentity: 5",
            "enable false [4]: isworktimeend", "enable false [1]: isopenvalid", "value isopenvalid[1] = false",
            "combo items classgetnum: [2=2]", "value classgetnum = 2", "entry rows created in entryentity: 1",
            "\"entryentity\":[{\"classtimetype\":\"1\",\"entryboid\":0,\"id\":0,\"isopenvalid\":false,"
                + "\"isworktimeend\":true,\"isworktimestart\":true,\"seq\":1,\"time\":\"工作时段1\"}]");
    }

    @Test
    void cardPointClicksAndSaveChecks() {
        // After the card-point click, save is refused until the punch count is 4. The saved shape
        // draws two periods with two punch points each.
        assertLines(TakeCardRuleEditTest.example("config-save"), "> {\"args\":\"{\\\"index\\\": 2",
            "enable true [1]: isopenvalid", "\"isworktimeend\":{\"disable\":false,\"index\":2,\"value\":\"2\"}",
            "notification (tip): 设置的打卡数必须是4次，请修改。", "cancelled: operation save",
            "enable false [1]: isopenvalid", "operation save: success", "\"event\":\"init\"",
            "\"takecardshape\":\"●──●\\r\\n●──●\\r\\n\"");
    }

    @Test
    void moreWorkPeriodsThanAllowedAreRefused() {
        // Six work periods exceed the maximum, so the save is refused with this tip.
        String out = run("{'form': 'wtbd_takecardconfig', 'status': 'EDIT', 'pk': 5, 'data': {'wtbd_takecardconfig':"
            + " [{'id': 5, 'classtimenum': '6', 'classgetnum': '2', 'entryentity': [{'classtimetype': '1',"
            + " 'isworktimestart': true, 'isworktimeend': true}]}]}, 'steps': [{'op': 'save'}]}");
        assertLines(out, "notification (tip): 应出勤时段最大为", "cancelled: operation save");
    }
}
