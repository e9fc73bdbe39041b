package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.stub.Conv;
import kd.bos.stub.Meta;
import kd.bos.stub.Out;
import kd.bos.stub.Store;

/**
 * Stand-in for the form platform's data model: the form's data row built from its metadata; setting a
 * value outside beginInit/endInit tells the plug-ins through the listener the view hands in.
 */
public abstract class AbstractFormDataModel implements IDataModel {
    /** Hears the changes of a model: the view, which passes them to its plug-ins. */
    public interface ChangeListener {
        void propertyChanged(PropertyChangedArgs args);
    }

    private final String entityId;
    private final DynamicObjectType type;
    private final Map<String, String> entryOf = new HashMap<>();
    private final Map<String, DynamicProperty> props = new HashMap<>();
    private final Map<String, Integer> currentRow = new HashMap<>();
    private final ChangeListener listener;
    private DynamicObject dataEntity;
    private int initDepth;
    private boolean dataChanged;

    protected AbstractFormDataModel(String entityId, ChangeListener listener) {
        this.entityId = entityId;
        this.listener = listener;
        this.type = Meta.type(entityId);
        for (IDataEntityProperty p : type.getProperties()) {
            DynamicProperty prop = (DynamicProperty) p;
            props.put(p.getName(), prop);
            if (prop.getItemType() != null) {
                for (IDataEntityProperty ep : prop.getItemType().getProperties()) {
                    if (!props.containsKey(ep.getName())) {
                        props.put(ep.getName(), (DynamicProperty) ep);
                        entryOf.put(ep.getName(), p.getName());
                    }
                }
            }
        }
        this.dataEntity = new DynamicObject(type);
    }

    public String getEntityId() {
        return entityId;
    }

    /** A new data row with the metadata's defaults. */
    public void createNewData() {
        dataEntity = new DynamicObject(type);
        for (IDataEntityProperty p : type.getProperties()) {
            Object def = ((DynamicProperty) p).newDefault(dataEntity);
            if (def != null) {
                dataEntity.set(p.getName(), def);
            }
        }
        // an entry's default rows ("defaultRows" in the form metadata)
        com.alibaba.fastjson.JSONObject form = Meta.form(entityId);
        com.alibaba.fastjson.JSONObject entries = form == null ? null : form.getJSONObject("entries");
        if (entries != null) {
            for (String key : entries.keySet()) {
                for (int i = 0; i < entries.getJSONObject(key).getIntValue("defaultRows"); i++) {
                    createNewEntryRow(key);
                }
            }
        }
        dataChanged = false;
    }

    /** The stored row of that id, as a copy. */
    public void load(Object pk) {
        DynamicObject stored = Store.find(entityId, pk);
        if (stored == null) {
            throw new IllegalStateException("no " + entityId + " row with id " + pk);
        }
        dataEntity = Store.copy(stored);
        dataChanged = false;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntries) {
        return dataEntity;
    }

    @Override
    public kd.bos.entity.MainEntityType getDataEntityType() {
        return (kd.bos.entity.MainEntityType) type;
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        return props.get(key);
    }

    private DynamicObject rowOf(String key, int row) {
        String entry = entryOf.get(key);
        if (entry == null) {
            return dataEntity;
        }
        DynamicObjectCollection rows = getEntryEntity(entry);
        int index = row < 0 ? getEntryCurrentRowIndex(entry) : row;
        return index >= 0 && index < rows.size() ? rows.get(index) : null;
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1);
    }

    @Override
    public Object getValue(String key, int row) {
        DynamicObject target = rowOf(key, row);
        return target == null ? null : target.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicProperty prop = props.get(key);
        int index = entryOf.containsKey(key) && row < 0 ? getEntryCurrentRowIndex(entryOf.get(key)) : row;
        DynamicObject target = rowOf(key, index);
        if (target == null) {
            throw new IllegalArgumentException("no row " + row + " for field " + key);
        }
        Object newValue = prop == null ? value : convert(prop, value);
        Object oldValue = target.get(key);
        target.set(key, newValue);
        dataChanged = true;
        if (prop != null && !Objects.equals(oldValue, newValue)) {
            target.getDataEntityState().markChanged(prop.getOrdinal());
        }
        Out.add("value " + key + (entryOf.containsKey(key) ? "[" + index + "]" : "") + " = " + show(newValue));
        if (initDepth == 0 && prop != null && !Objects.equals(oldValue, newValue) && listener != null) {
            listener.propertyChanged(new PropertyChangedArgs(prop,
                new ChangeData[] {new ChangeData(Math.max(index, 0), target, oldValue, newValue)}));
        }
    }

    private static Object convert(DynamicProperty prop, Object value) {
        if (prop.getRefEntity() != null && "basedata".equals(prop.getKind())) {
            if (value == null || value instanceof DynamicObject) {
                return value;
            }
            if (Conv.toKey(value).equals(0L)) {
                return null;
            }
            DynamicObject ref = Store.find(prop.getRefEntity(), value);
            if (ref == null) {
                ref = new DynamicObject(Meta.type(prop.getRefEntity()));
                ref.set("id", Conv.toKey(value));
            }
            return ref;
        }
        if ("mulbasedata".equals(prop.getKind())) {
            return Store.mulBasedata(prop, value, null);
        }
        if (value == null && prop.getDefaultValue() != null && Conv.isValueKind(prop.getKind())) {
            // a cleared number or time field goes back to the default its metadata declares
            return prop.newDefault(null);
        }
        if (value == null && "text".equals(prop.getKind())) {
            // a cleared text field reads as its metadata's default ("" where one is given)
            return prop.newDefault(null);
        }
        return Conv.toKind(prop.getKind(), value);
    }

    /** A value as the runner prints it. */
    public static String show(Object v) {
        if (v instanceof DynamicObject) {
            DynamicObject row = (DynamicObject) v;
            Object name = row.values().containsKey("name") ? row.get("name") : row.get("number");
            return "#" + row.getPkValue() + (name == null ? "" : " " + Conv.toStr(name));
        }
        if (v instanceof DynamicObjectCollection) {
            // a multi-select base-data value shows its referenced rows
            return ((DynamicObjectCollection) v).stream().map(r -> r.values().containsKey("fbasedataid") ? show(r.get("fbasedataid")) : r.toString())
                .collect(java.util.stream.Collectors.toList()).toString();
        }
        return Conv.toStr(v);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String key) {
        return dataEntity.getDynamicObjectCollection(key);
    }

    @Override
    public int getEntryRowCount(String key) {
        return getEntryEntity(key).size();
    }

    @Override
    public DynamicObject getEntryRowEntity(String key, int row) {
        DynamicObjectCollection rows = getEntryEntity(key);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public int getEntryCurrentRowIndex(String key) {
        return Math.min(currentRow.getOrDefault(key, 0), getEntryRowCount(key) - 1);
    }

    @Override
    public void setEntryCurrentRowIndex(String key, int row) {
        currentRow.put(key, row);
    }

    @Override
    public int createNewEntryRow(String key) {
        DynamicObjectCollection rows = getEntryEntity(key);
        DynamicObject row = rows.addNew();
        for (IDataEntityProperty p : row.getDataEntityType().getProperties()) {
            Object def = ((DynamicProperty) p).newDefault(row);
            if (def != null) {
                row.set(p.getName(), def);
            }
        }
        row.set("seq", rows.size());
        dataChanged = true;
        Out.add("new row " + key + "[" + (rows.size() - 1) + "]");
        return rows.size() - 1;
    }

    @Override
    public void deleteEntryRow(String key, int row) {
        DynamicObjectCollection rows = getEntryEntity(key);
        rows.remove(row);
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).set("seq", i + 1);
        }
        dataChanged = true;
    }

    @Override
    public void deleteEntryData(String key) {
        getEntryEntity(key).clear();
        dataChanged = true;
        Out.add("rows deleted: " + key);
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        initDepth = Math.max(0, initDepth - 1);
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
        if (!changed) {
            resetChanged(dataEntity);
        }
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    /** Removes these entry rows. */
    @Override
    public void deleteEntryRows(String key, int[] rows) {
        int[] sorted = rows.clone();
        java.util.Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            deleteEntryRow(key, sorted[i]);
        }
    }

    private static void resetChanged(DynamicObject row) {
        row.getDataEntityState().resetChanged();
        for (Object v : row.values().values()) {
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject r : (DynamicObjectCollection) v) {
                    resetChanged(r);
                }
            }
        }
    }

    /** The fields whose values changed and still count as changed (entry fields included), as the close check asks. */
    public java.util.List<String> getChangedFields() {
        java.util.List<String> names = new java.util.ArrayList<>();
        addChanged(dataEntity, names);
        return names;
    }

    private static void addChanged(DynamicObject row, java.util.List<String> names) {
        for (IDataEntityProperty p : row.getDataEntityType().getProperties()) {
            if (row.getDataEntityState().isBizChanged(p.getOrdinal()) && !names.contains(p.getName())) {
                names.add(p.getName());
            }
            Object v = row.values().get(p.getName());
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject r : (DynamicObjectCollection) v) {
                    addChanged(r, names);
                }
            }
        }
    }

    /** An imported row as the form's new data: the row's values over the metadata's defaults. */
    public void importRow(com.alibaba.fastjson.JSONObject json) {
        createNewData();
        DynamicObject row = Store.fromJson(type, json);
        Store.resolve(row);
        dataEntity.values().putAll(row.values());
    }

    @Override
    public int[] batchCreateNewEntryRow(String key, int count) {
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) {
            rows[i] = createNewEntryRow(key);
        }
        return rows;
    }

    /** Creates one entry row per row of the batch with its values; no change events, one line printed. */
    public void batchCreateNewEntryRow(String key, TableValueSetter values) {
        for (int i = 0; i < values.getCount(); i++) {
            DynamicObject row = getEntryRowEntity(key, createNewEntryRow(key));
            for (Map.Entry<String, Object> e : values.getRow(i).entrySet()) {
                DynamicProperty prop = (DynamicProperty) row.getDataEntityType().getProperty(e.getKey());
                row.set(e.getKey(), prop == null ? e.getValue() : convert(prop, e.getValue()));
            }
        }
        Out.add("entry rows created in " + key + ": " + values.getCount());
    }

    @Override
    public boolean isDataLoaded() {
        return dataEntity != null;
    }

    @Override
    public String getChangeDesc() {
        if (!dataChanged) {
            return "";
        }
        DynamicObject stored = Store.find(entityId, dataEntity.getPkValue());
        StringBuilder desc = new StringBuilder();
        for (IDataEntityProperty p : type.getProperties()) {
            DynamicProperty prop = (DynamicProperty) p;
            if (prop.getItemType() != null || "id".equals(p.getName())) {
                continue;
            }
            Object before = stored == null ? prop.newDefault(dataEntity) : stored.get(p.getName());
            Object now = dataEntity.get(p.getName());
            if (!Objects.equals(show(before), show(now))) {
                desc.append(p.getName()).append(": ").append(show(before)).append(" -> ").append(show(now)).append("\r\n");
            }
        }
        return desc.toString();
    }
}
