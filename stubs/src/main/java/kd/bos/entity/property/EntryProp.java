package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** Stand-in for the form platform's entry property: its rows' type is getItemType(). */
public class EntryProp extends DynamicProperty {
}
