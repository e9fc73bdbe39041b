/*
 * Checks three things in the date-type adjustment examples: the entry rows the form generates, the
 * target-type F7 filter and required special date, and the hyperlinks on its list.
 */
package kd.wtc.wtbd.fromplugin.web.workschedule.datetypeadj;

import static kd.wtc.wtbd.fromplugin.RunScripts.assertLines;
import static kd.wtc.wtbd.fromplugin.web.workschedule.CalendarModelEditTest.example;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class DateTypeAdjEditTest {
    @Test
    void rowsAreTheCrossProductWithCombinationAndMeaning() throws IOException {
        // Each block has 4 rows, from 2 weekdays times 2 date types; the second block adds a shift
        // to each combination and to its meaning text.
        assertLines(example("datetypeadj"), "entry rows created in entryentity: 4", "value combination[0] = 周一 + Rest day",
            "value combination[3] = 周六 + Work day", "value busmeaning[1] = 周一且日期类型为Work day时，不调整。",
            "entry rows created in entryentity: 4", "value combination[1] = 周一 + 休息班 + Work day",
            "value busmeaning[2] = 周六、休息班且日期类型为Rest day时，不调整。");
    }

    @Test
    void targetTypeF7ExcludesTheRowTypeAndSpecialRestNeedsASpecialDate() throws IOException {
        String out = example("datetypeadj");
        // The F7 keeps the two date properties DS-0002 and DS-0001 but excludes id 11, the date
        // type of the row being edited. Choosing the special-rest type (#1040) before any special
        // date is entered raises the error; after date #5 is entered, the meaning text is filled.
        assertLines(out, "f7 todatetype: wtbd_datetype filters=[dateproperty.number in [DS-0002, DS-0001] and (id != 11)]",
            "single", "value busmeaning[0] = 周一、休息班且日期类型为Rest day时，调整为Work day（Work day）。",
            "value todatetype[1] = #1040 Special rest", "(error): 调整为特殊调休时，请先录入特殊日期。",
            "value specialdate = #5", "value busmeaning[3] = 周六、休息班且日期类型为Work day时，调整为Special rest（Off day）。");
        // split counts the occurrences of the message (pieces minus one), so the error must appear
        // exactly once; because split drops trailing empty pieces, a message at the very end of
        // the output would not be counted.
        assertEquals(1, out.split("请先录入特殊日期").length - 1);
    }

    @Test
    void specialDateLinkOpensTheSpecialDateForView() throws IOException {
        String out = example("datetypeadj-list");
        // On row 1, the special-date name link opens special date 5 read-only, and the number link
        // opens adjustment 22 for edit.
        assertLines(out, "form shown: wtbd_specialdate VIEW MainNewTabPage pk=5", "{\"hyperlink\":\"specialdate_name\",\"row\":1}",
            "{\"hyperlink\":\"number\",\"row\":1}", "form shown: wtbd_datetypeadj EDIT MainNewTabPage pk=22");
        // Only row 1's records open, so nothing refers to pk 21.
        assertFalse(out.contains("pk=21"));
    }
}
