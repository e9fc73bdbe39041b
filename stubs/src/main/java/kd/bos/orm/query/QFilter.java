/*
 * Evaluates each condition in memory on the stored rows instead of building a database query. A
 * value reached through an entry collection counts as met when any element matches. Joined filters
 * fold strictly left to right with no precedence, so a.or(b).and(c) tests (a or b) and c.
 */
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Conv;
import kd.bos.stub.Store;

/**
 * Stand-in for the form platform's query filter: a condition on a (dotted) property path, joined with
 * others by and/or, evaluated on the stored rows.
 */
public class QFilter implements Serializable {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] {"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[] {"or", filter});
        return this;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** Whether the row meets this filter and those joined to it, taken from left to right. */
    public boolean test(DynamicObject row) {
        boolean result = testSelf(row);
        for (Object[] nest : nests) {
            QFilter other = (QFilter) nest[1];
            result = "and".equals(nest[0]) ? result && other.test(row) : result || other.test(row);
        }
        return result;
    }

    private boolean testSelf(DynamicObject row) {
        Object left = Store.path(row, property);
        if (left instanceof Collection && !"is null".equals(cp) && !"is not null".equals(cp)) {
            // as a join does: the row is met when one of its entry rows is
            return ((Collection<?>) left).stream().anyMatch(this::compare);
        }
        return compare(left);
    }

    private boolean compare(Object left) {
        switch (cp) {
            case "=":
                return equal(left, value);
            case "!=":
            case "<>":
                return !equal(left, value);
            case ">":
                return left != null && Conv.compare(left, value) > 0;
            case ">=":
                return left != null && Conv.compare(left, value) >= 0;
            case "<":
                return left != null && Conv.compare(left, value) < 0;
            case "<=":
                return left != null && Conv.compare(left, value) <= 0;
            case "in":
                return values().stream().anyMatch(v -> equal(left, v));
            case "not in":
                return values().stream().noneMatch(v -> equal(left, v));
            case "like":
            case "not like":
                // Only % and _ act as wildcards, and the whole text must match case-sensitively,
                // so "ab%" meets "abc" but not "xabc".
                boolean like = left != null && Pattern.compile(Pattern.quote(String.valueOf(value))
                    .replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q")).matcher(Conv.toStr(left)).matches();
                return "like".equals(cp) == like;
            case "ftlike":
                // Here ftlike is a plain substring test, not a full-text search.
                return left != null && Conv.toStr(left).contains(String.valueOf(value));
            case "is null":
                return isNull(left);
            case "is not null":
                return !isNull(left);
            default:
                throw new IllegalArgumentException("unknown compare type: " + cp);
        }
    }

    private static boolean isNull(Object v) {
        return v == null || v instanceof Collection && ((Collection<?>) v).isEmpty() || "".equals(Conv.toStr(v).trim());
    }

    private List<?> values() {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            return Arrays.asList(Arrays.stream((long[]) value).boxed().toArray());
        }
        return value == null ? new ArrayList<>() : Arrays.asList(value);
    }

    private static boolean equal(Object left, Object right) {
        return left == null ? right == null : right != null && Conv.compare(left, right) == 0;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    @Override
    public String toString() {
        Object shown = value instanceof Object[] ? Arrays.toString((Object[]) value) : value;
        StringBuilder text = new StringBuilder(property + " " + cp + (cp.contains("null") ? "" : " " + shown));
        for (Object[] nest : nests) {
            text.append(' ').append(nest[0]).append(" (").append(nest[1]).append(')');
        }
        return text.toString();
    }
}
