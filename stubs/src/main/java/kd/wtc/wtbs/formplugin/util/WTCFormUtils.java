package kd.wtc.wtbs.formplugin.util;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;

/** Working replacement of the maker's form helper. */
public class WTCFormUtils {
    /** Opens a record's form to view it. */
    public static void showDetailView(IFormView view, String formId, long pk) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pk);
        parameter.setStatus(OperationStatus.VIEW);
        view.showForm(parameter);
    }
}
