package kd.wtc.wtbs.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Working replacement of the maker's date helpers. */
public class WTCDateUtils {
    public static Date getZeroDate(Date date) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** The last moment of that day. */
    public static Date getDayLastDate(Date date) {
        if (date == null) {
            return null;
        }
        return new Date(add(getZeroDate(date), Calendar.DAY_OF_MONTH, 1).getTime() - 1);
    }

    public static Date add(Date date, int calendarField, int amount) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(calendarField, amount);
        return c.getTime();
    }

    public static Date addDays(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    public static Date getMinDate(Date a, Date b) {
        return a == null ? b : b == null ? a : a.before(b) ? a : b;
    }

    public static Date getMaxDate(Date a, Date b) {
        return a == null ? b : b == null ? a : a.after(b) ? a : b;
    }

    public static String date2Str(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** Null for null or unparsable text; text longer than the pattern is cut. */
    public static Date str2Date(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(text.length() > pattern.length() ? text.substring(0, pattern.length()) : text);
        } catch (ParseException e) {
            return null;
        }
    }
}
