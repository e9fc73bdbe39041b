package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** Stand-in for the form platform's boolean field property (the kind a form's metadata gives it). */
public class BooleanProp extends DynamicProperty {
}
