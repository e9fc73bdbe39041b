package kd.wtc.wtbs.business.history.service;

import kd.bos.orm.query.QFilter;

/** Working replacement of the maker's history-version helper. */
public final class WTCHisServiceHelper {
    private WTCHisServiceHelper() {
    }

    /** The filter of rows that are (or are not) the current version of their record. */
    public static QFilter isCurrentVersion(boolean current) {
        return new QFilter("iscurrentversion", "=", current);
    }
}
