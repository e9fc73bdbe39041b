package kd.bos.entity;

import kd.bos.stub.Meta;

/** Stand-in for the form platform's entity metadata cache, read from the forms' metadata. */
public class EntityMetadataCache {
    /** The entity's type, or null where no metadata describes it. */
    public static MainEntityType getDataEntityType(String entityNumber) {
        return Meta.form(entityNumber) == null ? null : (MainEntityType) Meta.type(entityNumber);
    }
}
