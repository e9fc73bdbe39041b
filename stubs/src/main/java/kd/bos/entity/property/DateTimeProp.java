package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** Stand-in for the form platform's date and time field property (the kind a form's metadata gives it). */
public class DateTimeProp extends DynamicProperty {
}
