package kd.wtc.wtbs.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Working replacement of the maker's date formatting in the user's format (here yyyy-MM-dd). */
public class WTCInteDateUtil {
    public static String formatDateBySysTzAndUserFmt(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
