/*
 * Drives the attendance-item list through the runner with a preset row (id 1), a non-preset row
 * (id 2) and a row with no preset flag (id 3), checking that a selection holding a preset row
 * cancels the disable item with the preset tip, while other selections pass.
 */
package kd.wtc.wtbd.fromplugin.util;

import static kd.wtc.wtbd.fromplugin.RunScripts.assertLines;
import static kd.wtc.wtbd.fromplugin.RunScripts.run;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class WtbdSyspresetValidateListTest {
    private static final String DATA = "'list': 'wtbd_attitem', 'data': {'wtbd_attitem': [{'id': 1, 'issyspreset': true},"
        + " {'id': 2, 'issyspreset': false}, {'id': 3}]}";

    @Test
    void presetRowAmongSelectedCancelsGuardedItem() {
        String out = run("{" + DATA + ", 'steps': [{'select': [2, 1]}, {'item': 'tbldisable'}]}");
        // The selection is 2 then 1; the tip and the cancel come first, id 2 is still printed
        // after them, and no disable operation may run.
        assertLines(out, "notification (tip): 预置数据禁止修改。", "cancelled: item tbldisable", "\"id\":2");
        assertFalse(out.contains("operation disable"));
    }

    @Test
    void otherRowsNoSelectionAndUnguardedItemsPass() {
        String out = run("{" + DATA + ", 'steps': [{'select': [2, 3]}, {'item': 'tbldisable'}, {'select': []},"
            + " {'item': 'tblenable'}, {'select': [1]}, {'item': 'tbldel'}]}");
        // A row without issyspreset is treated like a non-preset one, and an empty selection with
        // enable still succeeds.
        assertLines(out, "operation disable: success [2, 3]", "operation enable: success", "operation delete: success [1]");
        assertFalse(out.contains("预置数据禁止修改"));
    }
}
