/*
 * Runs a scripted list session over two work-schedule rows and checks the refresh order and the
 * form that batch-new opens.
 */
package kd.wtc.wtbd.fromplugin.web.workschedule;

import static kd.wtc.wtbd.fromplugin.RunScripts.assertLines;
import static kd.wtc.wtbd.fromplugin.RunScripts.run;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class WorkScheduleListTest {
    @Test
    void newestFirstAndBatchNewOpensBatchFormWithCreateOrg() {
        // The script signs in with org 200 and loads two rows, where row 2 has the later
        // modifytime, then runs refresh and batch-new in that order.
        String out = run("{'list': 'wtbd_workschedule', 'context': {'userId': 5, 'userName': 'hr', 'orgId': 200},"
            + " 'data': {'wtbd_workschedule': [{'id': 1, 'modifytime': '2026-01-05'}, {'id': 2, 'modifytime': '2026-03-05'}]},"
            + " 'steps': [{'item': 'tblrefresh'}, {'item': 'tblbatchnew'}]}");
        // The batch-new form receives the signed-in org (200) as useorgId, and row 2 is expected
        // ahead of row 1.
        assertLines(out, "operation refresh: success", "form shown: wtbd_batchworkschedule ADDNEW MainNewTabPage params={useorgId=200}",
            "\"id\":2", "\"id\":1");
        // Only the output before the first mention of the batch-new step is checked, so refresh
        // must not open a form; if that step name never appears, substring(0, -1) throws and the
        // test fails.
        assertFalse(out.substring(0, out.indexOf("tblbatchnew")).contains("form shown"));
    }
}
