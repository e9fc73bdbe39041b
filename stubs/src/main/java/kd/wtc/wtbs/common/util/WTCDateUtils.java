package kd.wtc.wtbs.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;

/** Working replacement of the maker's date helper. */
public class WTCDateUtils {
    public static Date getZeroDate(Date date) {
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /** The last moment (23:59:59.999) of that day. */
    public static Date getDayLastDate(Date date) {
        if (date == null) {
            return null;
        }
        return new Date(add(getZeroDate(date), Calendar.DATE, 1).getTime() - 1L);
    }

    public static Date getMinDate(Date a, Date b) {
        return a.after(b) ? b : a;
    }

    public static Date getMaxDate(Date a, Date b) {
        return a.before(b) ? b : a;
    }

    public static Date add(Date date, int calendarField, int amount) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(calendarField, amount);
        return cal.getTime();
    }

    public static Date addDays(Date date, int days) {
        return add(date, Calendar.DATE, days);
    }

    public static String date2Str(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** The date of a text, read with the pattern (longer text is cut to it); null when it is not one. */
    public static Date str2Date(String text, String pattern) {
        if (text == null) {
            return null;
        }
        String value = text.length() > pattern.length() ? text.substring(0, pattern.length()) : text;
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            return format.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    /** The day of the week: 1 Monday .. 7 Sunday. */
    public static int getDayOfWeek(Date date) {
        return toLocalDate(date).getDayOfWeek().getValue();
    }

    /** A duration in seconds as hours and minutes ("hhmm"), e.g. 8小时30分钟. */
    public static String secondToTime(int seconds, String pattern) {
        int minutes = seconds / 60;
        return minutes / 60 + "小时" + minutes % 60 + "分钟";
    }

    public static LocalDate toLocalDate(Date date) {
        return date == null ? null : date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public static Date toDate(LocalDate date) {
        return date == null ? null : Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
