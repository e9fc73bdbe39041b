package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** Stand-in for the form platform's base-data property (a reference to another entity's row). */
public class BasedataProp extends DynamicProperty implements IBasedataField {
}
