package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** Stand-in for the form platform's entity type: the row type of an entity or of one of its entries. */
public class EntityType extends DynamicObjectType {
    public EntityType(String name) {
        super(name);
    }
}
