package kd.wtc.wtbs.business.history.service;

import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;

/** Working replacement of the maker's history-version service: a version opened for viewing is locked. */
public class WTCHisService {
    public static boolean isLock(IFormView view) {
        return view.getFormShowParameter().getStatus() == OperationStatus.VIEW;
    }
}
