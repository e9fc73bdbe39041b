/*
 * Checks that the wtbd_takecardrule F7 list shows its two count columns with unit text added.
 */
package kd.wtc.wtbd.fromplugin.web.takerule;

import static kd.wtc.wtbd.fromplugin.RunScripts.assertLines;
import static kd.wtc.wtbd.fromplugin.RunScripts.run;

import org.junit.jupiter.api.Test;

class TakeCardf7ListTest {
    @Test
    void countsShowAsShiftsAndCardsEmptyStaysEmpty() {
        // Row 1 gets '2' and '4' with the suffixes 段班 and 次卡. Row 2's empty classtimenum comes out
        // empty, while its classgetnum still gets a suffix.
        String out = run("{'list': 'wtbd_takecardrule', 'listForm': 'bos_listf7', 'data': {'wtbd_takecardrule': ["
            + "{'id': 1, 'classtimenum': '2', 'classgetnum': '4'}, {'id': 2, 'classtimenum': '', 'classgetnum': '2'}]}}");
        assertLines(out, "{\"classgetnum\":\"4次卡\",\"classtimenum\":\"2段班\",\"id\":1}",
            "{\"classgetnum\":\"2次卡\",\"classtimenum\":\"\",\"id\":2}");
    }
}
