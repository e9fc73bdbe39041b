/*
 * Drives the wtbd_innertimesplit form through run scripts to check how a ticked option changes
 * panel visibility and the rule that blocks save and submit.
 */
package kd.wtc.wtbd.fromplugin.web.timesplit;

import static kd.wtc.wtbd.fromplugin.RunScripts.assertLines;
import static kd.wtc.wtbd.fromplugin.RunScripts.run;

import org.junit.jupiter.api.Test;

class InnerTimeSplitPluginTest {
    @Test
    void tickedOptionHidesItsPanel() {
        // Expected sequence: flexpanelap7 is visible on opening, hidden once shiftendtime is
        // ticked, and shown again once it is unticked.
        String out = run("{'form': 'wtbd_innertimesplit', 'steps': [{'set': 'shiftendtime', 'value': true},"
            + " {'set': 'shiftendtime', 'value': false}]}");
        assertLines(out, "visible true: flexpanelap7", "visible false: flexpanelap7", "visible true: flexpanelap7");
    }

    @Test
    void saveNeedsOneOptionTickedTheOffTimeCounts() {
        // Save and submit are both cancelled with the same prompt until shiftofftime is ticked;
        // after that, save succeeds.
        String out = run("{'form': 'wtbd_innertimesplit', 'steps': [{'item': 'bar_save'}, {'item': 'bar_submit'},"
            + " {'set': 'shiftofftime', 'value': true}, {'item': 'bar_save'}]}");
        assertLines(out, "请选择至少一个时段选项。", "cancelled: operation save", "请选择至少一个时段选项。",
            "cancelled: operation submit", "operation save: success");
    }
}
