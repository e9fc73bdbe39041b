package kd.wtc.wtbs.business.history.service;

import kd.bos.orm.query.QFilter;

/** Working replacement of the maker's history-version helper: the filter on the current-version flag. */
public class WTCHisServiceHelper {
    public static QFilter isCurrentVersion(boolean current) {
        return new QFilter("iscurrentversion", "=", current);
    }
}
