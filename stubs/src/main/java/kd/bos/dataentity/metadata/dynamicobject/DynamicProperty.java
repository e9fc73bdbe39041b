package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.stub.Conv;

/**
 * Stand-in for the form platform's property: its field type from the form metadata (text, integer,
 * boolean, combo, basedata, entry ...), default value, referenced entity and combo values.
 */
public class DynamicProperty implements IDataEntityProperty {
    private String name;
    private int ordinal;
    private String kind;
    private Object defaultValue;
    private String refEntity;
    private List<String> items;
    private DynamicObjectType itemType;
    private com.alibaba.fastjson.JSONObject field;

    public void init(String name, String kind, Object defaultValue, String refEntity, List<String> items,
            DynamicObjectType itemType) {
        this.name = name;
        this.kind = kind;
        this.defaultValue = defaultValue;
        this.refEntity = refEntity;
        this.items = items;
        this.itemType = itemType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getOrdinal() {
        return ordinal;
    }

    void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    public String getKind() {
        return kind;
    }

    public String getRefEntity() {
        return refEntity;
    }

    public List<String> getItems() {
        return items;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    /** The value an unset property reads as. */
    public Object newDefault(DynamicObject owner) {
        if (itemType != null || "mulbasedata".equals(kind)) {
            return new DynamicObjectCollection(itemType, owner);
        }
        if (defaultValue != null || nullDefault) {
            return Conv.toKind(kind, defaultValue);
        }
        switch (kind == null ? "" : kind) {
            case "boolean":
                return Boolean.FALSE;
            case "integer":
            case "time":
                return 0;
            case "long":
                return 0L;
            case "decimal":
                return BigDecimal.ZERO;
            case "multilang":
                return new kd.bos.dataentity.entity.LocaleString();
            default:
                return null;
        }
    }

    /** The field's metadata entry (the display "name", combo "itemNames"), or null. */
    public com.alibaba.fastjson.JSONObject getField() {
        return field;
    }

    public void setField(com.alibaba.fastjson.JSONObject field) {
        this.field = field;
    }

    @Override
    public String toString() {
        return name;
    }

    /** The field's alias: the stand-in's metadata gives none but the key. */
    @Override
    public String getAlias() {
        return name;
    }

    private String displayName;

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /** The metadata's "name" of the field, else its key. */
    @Override
    public kd.bos.dataentity.entity.LocaleString getDisplayName() {
        return new kd.bos.dataentity.entity.LocaleString(displayName == null ? name : displayName);
    }

    /** The default value the metadata declares, or null. */
    public Object getDefaultValue() {
        return defaultValue;
    }

    private boolean nullDefault;

    /** An unset value reads as null rather than the zero value (metadata "default": null). */
    public void setNullDefault(boolean nullDefault) {
        this.nullDefault = nullDefault;
    }
}
