package kd.bos.entity;

/** Stand-in for the form platform's query entity type: a query over a base entity (metadata key "baseEntity"). */
public class QueryEntityType extends MainEntityType {
    private final String entityName;

    public QueryEntityType(String name, String entityName) {
        super(name);
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }
}
