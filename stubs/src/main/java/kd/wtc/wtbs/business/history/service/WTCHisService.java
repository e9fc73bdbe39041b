package kd.wtc.wtbs.business.history.service;

import kd.bos.form.IFormView;

/** Working replacement of the maker's history-version service. */
public final class WTCHisService {
    private WTCHisService() {
    }

    /** A form showing a past version of a record (iscurrentversion false) is locked for editing. */
    public static boolean isLock(IFormView view) {
        return Boolean.FALSE.equals(view.getModel().getDataEntity().values().get("iscurrentversion"));
    }
}
