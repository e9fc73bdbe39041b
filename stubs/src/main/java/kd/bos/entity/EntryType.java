package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** Stand-in for the form platform's row type of an entry. */
public class EntryType extends DynamicObjectType {
    public EntryType(String name) {
        super(name);
    }
}
