package kd.bos.stub;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * Part of the form platform's stand-in: the forms' metadata, read from forms/&lt;formId&gt;.json on the
 * class path (or given by a run script), and the row types built from it.
 */
public final class Meta {
    private static final Map<String, JSONObject> FORMS = new HashMap<>();
    private static final Map<String, DynamicObjectType> TYPES = new HashMap<>();
    private static final Map<String, String> PROP_CLASSES = new HashMap<>();

    static {
        String[] pairs = {"text", "TextProp", "multilang", "MuliLangTextProp", "integer", "IntegerProp", "long",
            "LongProp", "decimal", "DecimalProp", "boolean", "BooleanProp", "date", "DateProp", "datetime",
            "DateTimeProp", "time", "TimeProp", "combo", "ComboProp", "mulcombo", "MulComboProp", "basedata",
            "BasedataProp", "mulbasedata", "MulBasedataProp", "entry", "EntryProp"};
        for (int i = 0; i < pairs.length; i += 2) {
            PROP_CLASSES.put(pairs[i], "kd.bos.entity.property." + pairs[i + 1]);
        }
    }

    private Meta() {
    }

    /** Forgets the forms a run script gave and the row types built so far. */
    public static void reset() {
        FORMS.clear();
        TYPES.clear();
    }

    public static void register(String id, JSONObject form) {
        FORMS.put(id, form);
        TYPES.clear();
    }

    /** The form's metadata, or null where no file describes it. */
    public static JSONObject form(String id) {
        if (id == null) {
            return null;
        }
        if (!FORMS.containsKey(id)) {
            JSONObject form = null;
            try (InputStream in = Meta.class.getClassLoader().getResourceAsStream("forms/" + id + ".json")) {
                if (in != null) {
                    form = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8), com.alibaba.fastjson.parser.Feature.OrderedField);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            FORMS.put(id, form);
        }
        return FORMS.get(id);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The entity a form edits: its "entity" key, else the form id. */
    public static String entityOf(String formId) {
        JSONObject form = form(formId);
        return form != null && form.getString("entity") != null ? form.getString("entity") : formId;
    }

    /** The table that holds an entity's rows: the form's "table" key (entities sharing one table), else the entity. */
    public static String tableOf(String entity) {
        JSONObject form = form(entity);
        return form != null && form.getString("table") != null ? form.getString("table") : entity;
    }

    /** The row type of an entity, from the form of that id; an entity without metadata has only an id. */
    public static DynamicObjectType type(String entity) {
        DynamicObjectType type = TYPES.get(entity);
        if (type == null) {
            JSONObject form = form(entity);
            String baseEntity = form == null ? null : form.getString("baseEntity");
            type = baseEntity == null ? new kd.bos.entity.MainEntityType(entity) : new kd.bos.entity.QueryEntityType(entity, baseEntity);
            TYPES.put(entity, type);
            JSONObject idField = form == null || form.getJSONObject("fields") == null ? null
                : form.getJSONObject("fields").getJSONObject("id");
            type.addProperty(newProp("id", idField == null ? "long" : idField.getString("type"), idField));
            if (form != null) {
                type.setDisplayName(form.getString("name") == null ? null : new kd.bos.dataentity.entity.LocaleString(form.getString("name")));
                addFields(type, form.getJSONObject("fields"));
                JSONObject entries = form.getJSONObject("entries");
                if (entries != null) {
                    for (String key : entries.keySet()) {
                        DynamicObjectType itemType = new kd.bos.entity.EntryType(key);
                        itemType.addProperty(newProp("id", "long", null));
                        itemType.addProperty(newProp("seq", "integer", null));
                        addFields(itemType, entries.getJSONObject(key).getJSONObject("fields"));
                        DynamicProperty prop = newInstance("entry");
                        prop.init(key, "entry", null, null, null, itemType);
                        prop.setField(entries.getJSONObject(key));
                        prop.setDisplayName(entries.getJSONObject(key).getString("name"));
                        type.addProperty(prop);
                    }
                }
            }
        }
        return type;
    }

    private static void addFields(DynamicObjectType type, JSONObject fields) {
        if (fields == null) {
            return;
        }
        for (String key : fields.keySet()) {
            if (!type.getProperties().containsKey(key)) {
                type.addProperty(newProp(key, fields.getJSONObject(key).getString("type"), fields.getJSONObject(key)));
            }
        }
    }

    private static DynamicProperty newProp(String name, String kind, JSONObject field) {
        DynamicProperty prop = newInstance(kind);
        List<String> items = null;
        if (field != null && field.getJSONArray("items") != null) {
            items = new ArrayList<>(field.getJSONArray("items").toJavaList(String.class));
        }
        prop.init(name, kind, field == null ? null : field.get("default"), field == null ? null : field.getString("entity"),
            items, null);
        prop.setField(field);
        if (field != null) {
            prop.setDisplayName(field.getString("name"));
        }
        prop.setNullDefault(field != null && field.containsKey("default") && field.get("default") == null);
        return prop;
    }

    private static DynamicProperty newInstance(String kind) {
        String cls = PROP_CLASSES.get(kind);
        try {
            return cls == null ? new DynamicProperty() : (DynamicProperty) Class.forName(cls).newInstance();
        } catch (ClassNotFoundException e) {
            return new DynamicProperty();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
