/*
 * Holds rows in one static map, from the table that Meta.tableOf names for an entity to an
 * insertion-ordered map keyed by Conv.toKey of each id, so every caller shares one state until
 * clear resets it and the id counter. save stores a copy, giving an id from the counter to a row
 * whose key is 0 and numbering each entry's rows by "seq" from 1. An entity whose metadata names
 * "entryOf" has no table of its own: select builds its rows from the parent's entry rows with
 * "fid", and save and delete write into that entry. select filters with QFilter.test and sorts by
 * dotted paths, and query projects such paths into new rows, one per entry row when a field goes
 * through an entry. load saves rows read from JSON and then swaps reference ids for stored rows,
 * while snapshot and restore copy the tables and swap them back.
 */
package kd.bos.stub;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;

/**
 * Part of the form platform's stand-in: the in-memory database. Entity id -&gt; rows by id; every
 * service helper reads and writes it.
 */
public final class Store {
    private static final Map<String, LinkedHashMap<Object, DynamicObject>> TABLES = new HashMap<>();
    private static long nextId = 100000L;

    private Store() {
    }

    public static void clear() {
        TABLES.clear();
        nextId = 100000L;
    }

    private static LinkedHashMap<Object, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(Meta.tableOf(entity), k -> new LinkedHashMap<>());
    }

    public static long newId() {
        return nextId++;
    }

    /** The stored row itself (not a copy; of a query entity over an entry, the row read through it), or null. */
    public static DynamicObject find(String entity, Object id) {
        if (id != null && entryOf(entity) != null) {
            return select(entity, new QFilter[] {new QFilter("id", "=", id)}, null).stream().findFirst().orElse(null);
        }
        return id == null ? null : table(entity).get(Conv.toKey(id));
    }

    /** Stores a copy of the row under its entity, giving it and its entry rows ids where they have none. */
    public static DynamicObject save(DynamicObject row) {
        giveIds(row);
        String[] entryOf = entryOf(row.getDataEntityType().getName());
        if (entryOf != null) {
            saveToEntry(row, entryOf);
        } else {
            table(row.getDataEntityType().getName()).put(Conv.toKey(row.getPkValue()), copy(row));
        }
        return row;
    }

    /** The parent entity and entry that a query entity's metadata names in "entryOf" ("entity.entry"), or null. */
    private static String[] entryOf(String entity) {
        JSONObject form = Meta.form(entity);
        return form == null || form.getString("entryOf") == null ? null : form.getString("entryOf").split("\\.");
    }

    /** The rows of a query entity over an entry: one per entry row, with its declared fields, "fid" the parent's id. */
    private static List<DynamicObject> entryRows(String entity, String[] entryOf) {
        DynamicObjectType type = Meta.type(entity);
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject parent : table(entryOf[0]).values()) {
            for (Object entryRow : (Collection<?>) parent.values().getOrDefault(entryOf[1], new ArrayList<>())) {
                DynamicObject row = new DynamicObject(type);
                for (IDataEntityProperty p : type.getProperties()) {
                    if (((DynamicObject) entryRow).values().containsKey(p.getName())) {
                        row.set(p.getName(), ((DynamicObject) entryRow).get(p.getName()));
                    }
                }
                row.set("fid", parent.getPkValue());
                resolveRefs(row);
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Writes a row of a query entity over an entry into the entry row of its id (a new one if none) of its parent
     * "fid"; text without its outer blanks, as the database hands a blank text back empty.
     */
    private static void saveToEntry(DynamicObject row, String[] entryOf) {
        DynamicObject parent = find(entryOf[0], row.get("fid"));
        DynamicObjectCollection rows = parent.getDynamicObjectCollection(entryOf[1]);
        DynamicObject target = rows.stream().filter(r -> Conv.toLong(r.getPkValue()) == Conv.toLong(row.getPkValue()))
            .findFirst().orElseGet(rows::addNew);
        for (Map.Entry<String, Object> e : row.values().entrySet()) {
            IDataEntityProperty p = target.getDataEntityType().getProperty(e.getKey());
            Object v = p == null ? e.getValue() : Conv.toKind(((DynamicProperty) p).getKind(), e.getValue());
            if (!"fid".equals(e.getKey())) {
                target.set(e.getKey(), v instanceof String ? ((String) v).trim() : v);
            }
        }
        giveIds(parent);
    }

    private static void giveIds(DynamicObject row) {
        if (Conv.toKey(row.getPkValue()).equals(0L)) {
            row.set("id", newId());
        }
        for (Object v : row.values().values()) {
            if (v instanceof DynamicObjectCollection && ((DynamicObjectCollection) v).getDynamicObjectType() != null) {
                int seq = 1;
                for (DynamicObject entryRow : (DynamicObjectCollection) v) {
                    entryRow.set("seq", seq++);
                    giveIds(entryRow);
                }
            }
        }
    }

    /** Every stored row, of all entities. */
    public static List<DynamicObject> allRows() {
        List<DynamicObject> rows = new ArrayList<>();
        TABLES.values().forEach(t -> rows.addAll(t.values()));
        return rows;
    }

    public static boolean delete(String entity, Object id) {
        String[] entryOf = entryOf(entity);
        if (entryOf != null) {
            DynamicObject row = find(entity, id);
            return row != null && find(entryOf[0], row.get("fid")).getDynamicObjectCollection(entryOf[1])
                .removeIf(r -> Conv.toLong(r.getPkValue()) == Conv.toLong(id));
        }
        return table(entity).remove(Conv.toKey(id)) != null;
    }

    /** A copy of a row: its entry rows copied, its referenced rows shared. */
    public static DynamicObject copy(DynamicObject row) {
        DynamicObject copy = new DynamicObject(row.getDataEntityType());
        for (Map.Entry<String, Object> e : row.values().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) v;
                DynamicObjectCollection copied = new DynamicObjectCollection(rows.getDynamicObjectType(), copy);
                for (DynamicObject r : rows) {
                    copied.add(copy(r));
                }
                v = copied;
            }
            copy.set(e.getKey(), v);
        }
        return copy;
    }

    /** The stored rows of an entity that meet all filters, in the order asked. */
    public static List<DynamicObject> select(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = new ArrayList<>();
        String[] entryOf = entryOf(entity);
        for (DynamicObject row : entryOf == null ? table(entity).values() : entryRows(entity, entryOf)) {
            if (matches(row, filters)) {
                rows.add(row);
            }
        }
        sort(rows, orderBy);
        return rows;
    }

    public static boolean matches(DynamicObject row, QFilter[] filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Sorts rows by an order such as "modifytime desc,createtime desc". */
    public static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> order = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            String path = words[0];
            Comparator<DynamicObject> one = (a, b) -> Conv.compare(first(path(a, path)), first(path(b, path)));
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                one = one.reversed();
            }
            order = order == null ? one : order.thenComparing(one);
        }
        rows.sort(order);
    }

    private static Object first(Object v) {
        return v instanceof Collection ? ((Collection<?>) v).stream().findFirst().orElse(null) : v;
    }

    /**
     * The value at a dotted path: through referenced rows, and through entries as a list of the entry
     * rows' values. "x.id" of a referenced row is its id.
     */
    public static Object path(DynamicObject row, String path) {
        if (row.values().containsKey(path)) {
            return plain(row.get(path));
        }
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        Object v = row.get(head);
        IDataEntityProperty prop = row.getDataEntityType().getProperty(head);
        if (!(v instanceof DynamicObject) && !(v instanceof Collection) && v != null && prop instanceof DynamicProperty
            && ((DynamicProperty) prop).getRefEntity() != null && dot >= 0) {
            v = find(((DynamicProperty) prop).getRefEntity(), v);
        }
        if (dot < 0) {
            return plain(v);
        }
        String rest = path.substring(dot + 1);
        if (v instanceof DynamicObject) {
            return path((DynamicObject) v, rest);
        }
        if (v instanceof Collection) {
            List<Object> values = new ArrayList<>();
            for (Object r : (Collection<?>) v) {
                Object one = r instanceof DynamicObject ? path((DynamicObject) r, rest) : null;
                if (one instanceof Collection) {
                    values.addAll((Collection<?>) one);
                } else {
                    values.add(one);
                }
            }
            return values;
        }
        return null;
    }

    private static Object plain(Object v) {
        return v instanceof LocaleString ? ((LocaleString) v).getLocaleValue() : v;
    }

    /**
     * Rows keyed as the select fields ask ("id,shift.name,entryentity.date as d"); a field through an
     * entry gives one row per entry row.
     */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy,
        int top) {
        List<DynamicObject> rows = select(entity, filters, orderBy);
        DynamicObjectType full = Meta.type(entity);
        List<String[]> fields = new ArrayList<>();
        String entry = null;
        for (String f : selectFields.split(",")) {
            String[] parts = f.trim().split("\\s+(?i:as)\\s+");
            String p = parts[0].trim();
            fields.add(new String[] {p, parts.length > 1 ? parts[1].trim() : p});
            String head = p.contains(".") ? p.substring(0, p.indexOf('.')) : null;
            IDataEntityProperty prop = head == null ? null : full.getProperty(head);
            if (entry == null && prop instanceof DynamicProperty && ((DynamicProperty) prop).getItemType() != null) {
                entry = head;
            }
        }
        DynamicObjectType type = new DynamicObjectType(entity);
        for (String[] f : fields) {
            DynamicProperty prop = new DynamicProperty();
            prop.init(f[1], null, null, null, null, null);
            type.addProperty(prop);
        }
        DynamicObjectCollection result = new DynamicObjectCollection(type, null);
        for (DynamicObject row : rows) {
            List<DynamicObject> entryRows = new ArrayList<>();
            if (entry != null) {
                entryRows.addAll(row.getDynamicObjectCollection(entry));
            }
            if (entryRows.isEmpty()) {
                entryRows.add(null);
            }
            for (DynamicObject entryRow : entryRows) {
                DynamicObject out = new DynamicObject(type);
                for (String[] f : fields) {
                    Object v;
                    if (entry != null && f[0].startsWith(entry + ".")) {
                        v = entryRow == null ? null : path(entryRow, f[0].substring(entry.length() + 1));
                    } else {
                        v = path(row, f[0]);
                    }
                    out.set(f[1], v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
                }
                result.add(out);
            }
        }
        if (top >= 0 && result.size() > top) {
            result.subList(top, result.size()).clear();
        }
        return result;
    }

    /** Fills the store from a run script's "data": entity id -&gt; array of rows. */
    public static void load(JSONObject data) {
        if (data == null) {
            return;
        }
        for (String entity : data.keySet()) {
            for (Object json : data.getJSONArray(entity)) {
                DynamicObject row = fromJson(Meta.type(entity), (JSONObject) json);
                save(row);
            }
        }
        for (LinkedHashMap<Object, DynamicObject> table : new ArrayList<>(TABLES.values())) {
            for (DynamicObject row : table.values()) {
                resolveRefs(row);
            }
        }
    }

    private static void resolveRefs(DynamicObject row) {
        for (IDataEntityProperty p : row.getDataEntityType().getProperties()) {
            Object v = row.values().get(p.getName());
            DynamicProperty prop = (DynamicProperty) p;
            if (prop.getRefEntity() != null && v != null && !(v instanceof DynamicObject) && !(v instanceof Collection)) {
                DynamicObject ref = find(prop.getRefEntity(), v);
                if (ref == null) {
                    ref = new DynamicObject(Meta.type(prop.getRefEntity()));
                    ref.set("id", Conv.toKey(v));
                }
                row.set(p.getName(), ref);
            } else if (v instanceof DynamicObjectCollection) {
                for (DynamicObject r : (DynamicObjectCollection) v) {
                    resolveRefs(r);
                }
            }
        }
    }

    /** A row of the given type from JSON: nested objects are referenced rows, arrays of objects entries. */
    public static DynamicObject fromJson(DynamicObjectType type, JSONObject json) {
        DynamicObject row = new DynamicObject(type);
        for (String key : json.keySet()) {
            Object v = json.get(key);
            IDataEntityProperty p = type.getProperty(key);
            DynamicProperty prop = p instanceof DynamicProperty ? (DynamicProperty) p : null;
            if (v instanceof JSONObject) {
                String ref = prop != null && prop.getRefEntity() != null ? prop.getRefEntity() : key;
                DynamicObject refRow = fromJson(Meta.type(ref), (JSONObject) v);
                if (refRow.getPkValue() != null && find(ref, refRow.getPkValue()) == null) {
                    save(refRow);
                }
                row.set(key, refRow);
            } else if (v instanceof JSONArray && prop != null && "mulbasedata".equals(prop.getKind())) {
                row.set(key, mulBasedata(prop, v, row));
            } else if (v instanceof JSONArray && (((JSONArray) v).isEmpty() || ((JSONArray) v).get(0) instanceof JSONObject)) {
                DynamicObjectType itemType = prop != null && prop.getItemType() != null ? prop.getItemType()
                    : prop != null && prop.getRefEntity() != null ? Meta.type(prop.getRefEntity()) : new DynamicObjectType(key);
                DynamicObjectCollection rows = new DynamicObjectCollection(itemType, row);
                for (Object one : (JSONArray) v) {
                    rows.add(fromJson(itemType, (JSONObject) one));
                }
                row.set(key, rows);
            } else if (v instanceof JSONArray) {
                row.set(key, ((JSONArray) v).stream().map(String::valueOf).collect(Collectors.joining(",", ",", ",")));
            } else {
                row.set(key, prop == null ? v : Conv.toKind(prop.getKind(), v));
            }
        }
        return row;
    }

    /**
     * The first entity (not among the ignored, a comma-separated list) whose stored rows refer to that
     * row through a base-data field, their entries included; null if none does.
     */
    public static String referrer(String entity, Object id, String ignored) {
        List<String> skip = ignored == null ? new ArrayList<>() : java.util.Arrays.asList(ignored.split(","));
        for (LinkedHashMap<Object, DynamicObject> table : TABLES.values()) {
            for (DynamicObject row : table.values()) {
                String name = row.getDataEntityType().getName();
                if (!skip.contains(name) && refersTo(row, entity, Conv.toKey(id))) {
                    return name;
                }
            }
        }
        return null;
    }

    private static boolean refersTo(DynamicObject row, String entity, Object id) {
        for (Object v : row.values().values()) {
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject r : (DynamicObjectCollection) v) {
                    if (refersTo(r, entity, id)) {
                        return true;
                    }
                }
            } else if (v instanceof DynamicObject && entity.equals(((DynamicObject) v).getDataEntityType().getName())
                    && Conv.toKey(v).equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A multi-select base-data value: one row per referenced row, under "fbasedataid" (and its id under
     * "fbasedataid_id"), from ids (an array, a collection or one id) or referenced rows as JSON.
     */
    public static DynamicObjectCollection mulBasedata(DynamicProperty prop, Object value, DynamicObject owner) {
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(null, owner);
        Collection<?> items = value == null ? new ArrayList<>() : value instanceof Collection ? (Collection<?>) value
            : value instanceof Object[] ? java.util.Arrays.asList((Object[]) value) : java.util.Collections.singletonList(value);
        for (Object item : items) {
            DynamicObject ref = item instanceof JSONObject ? fromJson(Meta.type(prop.getRefEntity()), (JSONObject) item)
                : item instanceof DynamicObject ? (DynamicObject) item : find(prop.getRefEntity(), item);
            if (ref == null) {
                ref = new DynamicObject(Meta.type(prop.getRefEntity()));
                ref.set("id", Conv.toKey(item));
            } else if (item instanceof JSONObject && find(prop.getRefEntity(), ref.getPkValue()) == null) {
                save(ref);
            }
            DynamicObject row = rows.addNew();
            row.set("fbasedataid", ref);
            row.set("fbasedataid_id", ref.getPkValue());
        }
        return rows;
    }

    /** Turns the ids held in a row's reference fields into the stored rows, as loading a script does. */
    public static void resolve(DynamicObject row) {
        resolveRefs(row);
    }

    /** A copy of all tables, for a transaction to go back to. */
    public static Object snapshot() {
        Map<String, LinkedHashMap<Object, DynamicObject>> copy = new HashMap<>();
        TABLES.forEach((entity, rows) -> {
            LinkedHashMap<Object, DynamicObject> table = new LinkedHashMap<>();
            rows.forEach((id, row) -> table.put(id, copy(row)));
            copy.put(entity, table);
        });
        return copy;
    }

    /** Puts the tables back as a snapshot holds them. */
    @SuppressWarnings("unchecked")
    public static void restore(Object snapshot) {
        TABLES.clear();
        TABLES.putAll((Map<String, LinkedHashMap<Object, DynamicObject>>) snapshot);
    }
}
