package kd.bos.dataentity.entity;

import kd.bos.stub.Conv;

/** Stand-in for the form platform's value converter. */
public class ObjectConverter {
    /** The value as that class (Long, Integer, String, Boolean, BigDecimal); null stays null unless a zero value is asked. */
    public static Object convert(Object value, Class<?> type, boolean zeroForNull) {
        if (value == null && !zeroForNull) {
            return null;
        }
        if (type == Long.class) {
            return Conv.toLong(value);
        } else if (type == Integer.class) {
            return (int) Conv.toLong(value);
        } else if (type == Boolean.class) {
            return Conv.toBool(value);
        } else if (type == java.math.BigDecimal.class) {
            return value == null ? java.math.BigDecimal.ZERO : Conv.toDecimal(value);
        } else if (type == String.class) {
            return value == null ? "" : Conv.toStr(value);
        }
        return value;
    }
}
