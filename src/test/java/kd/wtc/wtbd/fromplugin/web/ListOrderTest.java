/*
 * Each test loads a list whose rows are given in id order and asserts the order in which their ids
 * are printed, which is the sort the list applied.
 */
package kd.wtc.wtbd.fromplugin.web;

import static kd.wtc.wtbd.fromplugin.RunScripts.assertLines;
import static kd.wtc.wtbd.fromplugin.RunScripts.run;

import org.junit.jupiter.api.Test;

/** The orders that the list plug-ins set on their lists. */
class ListOrderTest {
    @Test
    void holidayListShowsLastModifiedFirst() {
        String out = run("{'list': 'wtbd_holiday', 'data': {'wtbd_holiday': [{'id': 1, 'modifytime': '2026-01-03'},"
            + " {'id': 2, 'modifytime': '2026-05-01'}, {'id': 3, 'modifytime': '2026-02-11'}]}}");
        // Modify times 2026-05-01, 2026-02-11 and 2026-01-03 give ids 2, 3, 1: newest first.
        assertLines(out, "\"id\":2", "\"id\":3", "\"id\":1");
    }

    @Test
    void calendarModelsTieOnModifyTimeByCreateTime() {
        String out = run("{'list': 'wtbd_calendarmodel', 'data': {'wtbd_calendarmodel': ["
            + "{'id': 1, 'modifytime': '2026-03-01', 'createtime': '2026-01-01'},"
            + " {'id': 2, 'modifytime': '2026-03-01', 'createtime': '2026-02-01'},"
            + " {'id': 3, 'modifytime': '2026-04-01', 'createtime': '2025-12-01'}]}}");
        // Id 3 has the latest modify time; ids 1 and 2 tie on 2026-03-01, and id 2's later create
        // time puts it first.
        assertLines(out, "\"id\":3", "\"id\":2", "\"id\":1");
    }

    private static final String EX_DATA = "'data': {'wtbd_exattribute': [{'id': 1, 'number': 'E1', 'modifytime': '2026-05-01'},"
        + " {'id': 2, 'number': 'E2', 'issyspreset': true, 'modifytime': '2026-01-01'},"
        + " {'id': 3, 'number': 'E3', 'modifytime': '2026-05-01'}]}";

    @Test
    void exAttributesPresetFirstOnlyInSelectionListOrWithExParam() {
        // In the bos_listf7 selection list, and with a non-empty EX_PARAM, preset id 2 comes first
        // despite its oldest modify time; ids 1 and 3 tie on modify time and come out 3 then 1.
        assertLines(run("{'list': 'wtbd_exattribute', 'listForm': 'bos_listf7', " + EX_DATA + "}"),
            "\"id\":2", "\"id\":3", "\"id\":1");
        assertLines(run("{'list': 'wtbd_exattribute', 'params': {'EX_PARAM': 'x'}, " + EX_DATA + "}"),
            "\"id\":2", "\"id\":3", "\"id\":1");
        // An empty EX_PARAM gives the preset row no priority, so id 2 with the oldest modify time
        // comes last.
        assertLines(run("{'list': 'wtbd_exattribute', 'params': {'EX_PARAM': ''}, " + EX_DATA + "}"),
            "\"id\":3", "\"id\":1", "\"id\":2");
    }
}
