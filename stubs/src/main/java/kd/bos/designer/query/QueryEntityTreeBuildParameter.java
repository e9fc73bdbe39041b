package kd.bos.designer.query;

import kd.bos.entity.MainEntityType;

/** Stand-in for the form platform's parameters of a field tree of an entity. */
public class QueryEntityTreeBuildParameter {
    private final MainEntityType entityType;
    private boolean includePKField;

    public QueryEntityTreeBuildParameter(MainEntityType entityType) {
        this.entityType = entityType;
    }

    public MainEntityType getEntityType() {
        return entityType;
    }

    public boolean isIncludePKField() {
        return includePKField;
    }

    public void setIncludePKField(boolean includePKField) {
        this.includePKField = includePKField;
    }

    /** Whether only stored fields are listed; the stand-in's metadata holds only stored fields. */
    public void setOnlyPhysicsField(boolean onlyPhysicsField) {
    }

    /** Whether node texts are loaded as the tree opens; the stand-in builds the texts at once. */
    public void setDynamicText(boolean dynamicText) {
    }
}
