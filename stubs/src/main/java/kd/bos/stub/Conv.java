package kd.bos.stub;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;

/** Part of the form platform's stand-in: the value conversions its data rows and filters use. */
public final class Conv {
    private Conv() {
    }

    public static String toStr(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        if (v instanceof DynamicObject) {
            return toStr(((DynamicObject) v).getPkValue());
        }
        if (v instanceof Date) {
            return formatDate((Date) v);
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        return String.valueOf(v);
    }

    public static long toLong(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v == null || "".equals(v)) {
            return 0L;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        }
        return new BigDecimal(v.toString().trim()).longValue();
    }

    /** A row's id as the store keys it: a number as a long, a text id (an entity's number) as it is. */
    public static Object toKey(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        return v instanceof String && !((String) v).isEmpty() && !isNumber(v) ? v : (Object) toLong(v);
    }

    public static boolean toBool(Object v) {
        if (v == null) {
            return false;
        }
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        String s = v.toString().trim();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    public static BigDecimal toDecimal(Object v) {
        if (v == null || "".equals(v)) {
            return null;
        }
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        return new BigDecimal(v.toString().trim());
    }

    public static boolean isNumber(Object v) {
        if (v instanceof Number) {
            return true;
        }
        return v instanceof String && ((String) v).trim().matches("-?\\d+(\\.\\d+)?");
    }

    public static Date toDate(Object v) {
        if (v == null || v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        String s = v.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        String pattern = s.length() <= 10 ? "yyyy-MM-dd" : s.length() <= 16 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd HH:mm:ss";
        try {
            return new SimpleDateFormat(pattern).parse(s.replace('T', ' '));
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + s, e);
        }
    }

    public static String formatDate(Date d) {
        SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
        String t = time.format(d);
        return new SimpleDateFormat("00:00:00".equals(t) ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss").format(d);
    }

    /** Converts a value given in a run script or by a plug-in to the kind of a field. */
    public static Object toKind(String kind, Object v) {
        if (v == null || kind == null) {
            return v;
        }
        switch (kind) {
            case "integer":
            case "time":
                return v instanceof Integer || "".equals(v) ? v : (int) toLong(v);
            case "long":
                return v instanceof Long ? v : toLong(v);
            case "decimal":
                return toDecimal(v);
            case "boolean":
                return toBool(v);
            case "date":
            case "datetime":
                return toDate(v);
            case "multilang":
                return v instanceof ILocaleString ? v : new kd.bos.dataentity.entity.LocaleString(toStr(v));
            case "text":
            case "combo":
            case "mulcombo":
                return v instanceof String ? v : toStr(v);
            default:
                return v;
        }
    }

    /** Compares two values as numbers, dates, booleans or text, whichever both are. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object a, Object b) {
        if (a instanceof DynamicObject) {
            a = ((DynamicObject) a).getPkValue();
        }
        if (b instanceof DynamicObject) {
            b = ((DynamicObject) b).getPkValue();
        }
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(toBool(a), toBool(b));
        }
        if (a instanceof Date || b instanceof Date) {
            return toDate(a).compareTo(toDate(b));
        }
        if (isNumber(a) && isNumber(b)) {
            return toDecimal(a).compareTo(toDecimal(b));
        }
        return toStr(a).compareTo(toStr(b));
    }

    /** Whether a field of that type holds a number, a time or a boolean. */
    public static boolean isValueKind(String kind) {
        return "integer".equals(kind) || "time".equals(kind) || "long".equals(kind) || "decimal".equals(kind)
            || "boolean".equals(kind);
    }
}
