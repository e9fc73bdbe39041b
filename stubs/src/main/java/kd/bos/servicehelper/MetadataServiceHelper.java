package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.stub.Meta;

/** Stand-in for the form platform's metadata service: an entity's type from its form metadata. */
public class MetadataServiceHelper {
    public static MainEntityType getDataEntityType(String entity) {
        return (MainEntityType) Meta.type(entity);
    }
}
