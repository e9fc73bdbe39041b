/*
 * Checks the special-date form: overlapping periods are rejected, the swap-type F7 is filtered,
 * and the modify button is shown only when the form is opened from its own list.
 */
package kd.wtc.wtbd.fromplugin.web.workschedule.specialdate;

import static kd.wtc.wtbd.fromplugin.RunScripts.assertLines;
import static kd.wtc.wtbd.fromplugin.web.workschedule.CalendarModelEditTest.example;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class SpecialDateEditTest {
    @Test
    void overlappingPeriodsAreReportedAndSwapTypeF7Filtered() throws IOException {
        String out = example("specialdate");
        // A start date that overlaps another period reports the error, and the later value
        // follows. The F7 leaves out id 1040, the special-rest type.
        assertLines(out, "value startdate[1] = 2026-02-15", "(error): 时间段存在交叉，请重新填写。", "value startdate[1] = 2026-02-16",
            "f7 todatetype: wtbd_datetype filters=[dateproperty.number in [DS-0002, DS-0001] and (id != 1040)]", "single");
        // The error must appear exactly once, so the corrected start date does not raise it again.
        assertEquals(1, out.split("时间段存在交叉").length - 1);
    }

    @Test
    void modifyButtonOnlyFromItsOwnList() throws IOException {
        // Opened outside its list, the form hides bar_modify.
        assertLines(example("specialdate"), "visible false: bar_modify");
        String fromList = example("specialdate-fromlist");
        assertLines(fromList, "form shown: wtbd_specialdate EDIT MainNewTabPage pk=6", "page opened: wtbd_specialdate");
        // Opened from its own list in EDIT (pk 6), the form never touches bar_modify, so the
        // button keeps its default visibility.
        assertFalse(fromList.contains("bar_modify"));
    }
}
