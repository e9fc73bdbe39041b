package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.stub.Conv;

/**
 * Stand-in for the form platform's data row: values keyed by property name. An unset value reads as
 * the property's default from the form metadata, else the platform's zero value.
 */
public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState state = new DataEntityState();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    /** The names that hold a value, in the order they were set. */
    public Map<String, Object> values() {
        return values;
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name) || type.getProperties().containsKey(name);
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        if (name.indexOf('.') > 0 && !type.getProperties().containsKey(name)) {
            // a dotted path through a referenced row ("parent.grouptype"); null through a null reference
            return kd.bos.stub.Store.path(this, name);
        }
        IDataEntityProperty prop = type.getProperties().get(name);
        if (prop instanceof DynamicProperty) {
            Object def = ((DynamicProperty) prop).newDefault(this);
            if (def instanceof DynamicObjectCollection) {
                values.put(name, def);
            }
            return def;
        }
        if (name.indexOf('.') > 0) {
            // a dotted path through referenced rows, such as "shiftmode.id"
            return kd.bos.stub.Store.path(this, name);
        }
        if (name.endsWith("_id") && containsProperty(name.substring(0, name.length() - 3))) {
            // the id of a referenced row, such as "fbasedataid_id"
            Object ref = get(name.substring(0, name.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
        }
        return null;
    }

    public Object get(IDataEntityProperty prop) {
        return get(prop.getName());
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public Object getPkValue() {
        return get("id");
    }

    public String getString(String name) {
        return Conv.toStr(get(name));
    }

    public long getLong(String name) {
        return Conv.toLong(get(name));
    }

    public int getInt(String name) {
        return (int) Conv.toLong(get(name));
    }

    public boolean getBoolean(String name) {
        return Conv.toBool(get(name));
    }

    public Date getDate(String name) {
        return Conv.toDate(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        return v == null ? BigDecimal.ZERO : Conv.toDecimal(v);
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(null, this);
        values.put(name, rows);
        return rows;
    }

    public ILocaleString getLocaleString(String name) {
        Object v = get(name);
        return v == null || v instanceof LocaleString ? (LocaleString) v : new LocaleString(Conv.toStr(v));
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
