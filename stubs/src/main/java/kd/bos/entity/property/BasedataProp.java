package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.stub.Meta;

/** Stand-in for the form platform's basedata field property (the kind a form's metadata gives it). */
public class BasedataProp extends DynamicProperty implements IBasedataField {
    /** The referenced entity's type. */
    public IDataEntityType getComplexType() {
        return Meta.type(getRefEntity());
    }
}
