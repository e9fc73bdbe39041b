package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** Stand-in for the form platform's property class of that field type (created by the metadata). */
public class LongProp extends DynamicProperty {
}
