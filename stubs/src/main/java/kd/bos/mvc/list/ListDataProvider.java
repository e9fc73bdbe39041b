package kd.bos.mvc.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Meta;
import kd.bos.stub.Store;

/** Stand-in for the form platform's list data provider: reads the list's rows with its filters and order. */
public class ListDataProvider {
    private String entityId;
    private List<QFilter> filters;
    private String orderBy;

    /** Called by the list view before it reads. */
    public void setQuery(String entityId, List<QFilter> filters, String orderBy) {
        this.entityId = entityId;
        this.filters = filters;
        this.orderBy = orderBy;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        List<DynamicObject> rows = Store.select(entityId, filters.toArray(new QFilter[0]), orderBy);
        DynamicObjectCollection data = new DynamicObjectCollection(Meta.type(entityId), null);
        for (int i = start; i < rows.size() && i < start + limit; i++) {
            data.add(Store.copy(rows.get(i)));
        }
        return data;
    }
}
