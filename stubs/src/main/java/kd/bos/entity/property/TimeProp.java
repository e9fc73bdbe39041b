package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** Stand-in for the form platform's time field property (the kind a form's metadata gives it). */
public class TimeProp extends DynamicProperty {
}
