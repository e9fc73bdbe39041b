package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** Stand-in for the form platform's entity type: the row type of an entity with its fields, entries' fields included. */
public class MainEntityType extends EntityType {
    public MainEntityType(String name) {
        super(name);
    }

    /** Every field by name: the header's and those of its entries. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (IDataEntityProperty p : getProperties()) {
            DynamicProperty prop = (DynamicProperty) p;
            if (prop.getItemType() != null) {
                for (IDataEntityProperty ep : prop.getItemType().getProperties()) {
                    fields.putIfAbsent(ep.getName(), ep);
                }
            } else {
                fields.put(p.getName(), p);
            }
        }
        return fields;
    }

    @Override
    public DynamicProperty getProperty(String name) {
        return (DynamicProperty) super.getProperty(name);
    }

    /** This entity's type and its entries' types, by name. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> all = new LinkedHashMap<>();
        all.put(getName(), this);
        for (IDataEntityProperty p : getProperties()) {
            if (((DynamicProperty) p).getItemType() instanceof EntityType) {
                all.put(p.getName(), (EntityType) ((DynamicProperty) p).getItemType());
            }
        }
        return all;
    }
}
