package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** Stand-in for the form platform's administrative division field property (the kind a form's metadata gives it). */
public class AdminDivisionProp extends DynamicProperty {
}
