package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** Stand-in for the form platform's text field property (the kind a form's metadata gives it). */
public class TextProp extends DynamicProperty {
}
