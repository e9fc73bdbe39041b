package kd.wtc.wtbs.business.history.service;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import kd.bos.orm.query.QFilter;

/**
 * Working replacement of the maker's service of versioned (history) records: the latest version end
 * date, the filter on records whose data status is valid ("1"), and on current versions.
 */
public class WTCHisServiceHelper {
    public static Date getMaxEndDate() {
        return new GregorianCalendar(2999, Calendar.DECEMBER, 31).getTime();
    }

    public static QFilter dataStatusValidQFilter() {
        return new QFilter("datastatus", "=", "1");
    }

    /** The filter of rows that are (or are not) the current version of their record. */
    public static QFilter isCurrentVersion(boolean current) {
        return new QFilter("iscurrentversion", "=", current);
    }
}
