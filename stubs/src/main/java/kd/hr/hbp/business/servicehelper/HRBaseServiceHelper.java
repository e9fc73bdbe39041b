package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Meta;
import kd.bos.stub.Store;

/**
 * Working replacement of the maker's HR data service of one entity, over the platform stand-in's store.
 * query/queryOne/load return copies of the whole rows, whatever fields are asked for, except that query
 * leaves out the entries its fields do not name; the "original" queries return rows keyed as the select
 * fields ask. update writes the values a row holds over the stored row.
 */
public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        DynamicObject[] rows = loadDynamicObjectArray(filters);
        java.util.List<String> fields = java.util.Arrays.asList(selectFields.replace(" ", "").split("[,.]"));
        for (DynamicObject row : rows) {
            row.values().keySet().removeIf(key -> !fields.contains(key) && row.getDataEntityType().getProperty(key)
                instanceof DynamicProperty && ((DynamicProperty) row.getDataEntityType().getProperty(key)).getItemType() != null);
        }
        return rows;
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return Store.select(entityName, filters, null).stream().map(Store::copy).toArray(DynamicObject[]::new);
    }

    public DynamicObject queryOne(QFilter[] filters) {
        DynamicObject[] rows = loadDynamicObjectArray(filters);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return queryOne(filters);
    }

    public DynamicObject queryOne(Object pk) {
        return queryOne(new QFilter[] {new QFilter("id", "=", pk)});
    }

    public DynamicObject queryOne(String selectFields, Object pk) {
        return queryOne(pk);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return queryOriginalCollection(selectFields, filters, null);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters, String orderBy) {
        if (selectFields == null) {
            DynamicObjectCollection rows = new DynamicObjectCollection(Meta.type(entityName), null);
            Store.select(entityName, filters, orderBy).forEach(row -> rows.add(Store.copy(row)));
            return rows;
        }
        return Store.query(entityName, selectFields, filters, orderBy, -1);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return queryOriginalCollection(selectFields, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOriginalOne(String selectFields, Object pk) {
        DynamicObjectCollection rows = queryOriginalCollection(selectFields, new QFilter[] {new QFilter("id", "=", pk)});
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(Meta.type(entityName));
    }

    /** Stores new rows, giving them ids. */
    public Object[] save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            Store.save(row);
        }
        return rows;
    }

    /** Stores changed rows: the values each holds over its stored row. */
    public Object[] update(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            DynamicObject stored = Store.find(entityName, row.getPkValue());
            DynamicObject merged = stored == null ? row : Store.copy(stored);
            merged.values().putAll(row.values());
            Store.save(merged);
        }
        return rows;
    }

    /** Whether any stored row meets the filters. */
    public boolean isExists(QFilter[] filters) {
        return !Store.select(entityName, filters, null).isEmpty();
    }
}
