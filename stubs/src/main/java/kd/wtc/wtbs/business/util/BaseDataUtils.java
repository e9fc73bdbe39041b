package kd.wtc.wtbs.business.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.stub.Conv;
import kd.bos.stub.Meta;
import kd.bos.stub.Store;

/** Working replacement of the maker's base-data helper: whether stored rows refer to base-data rows. */
public class BaseDataUtils {
    /** For each id of the entity: whether another stored row (or its entry rows) refers to it. */
    public static Map<Object, BaseDataCheckRefrenceResult> existReferences(String entity, Object[] ids) {
        String table = Meta.tableOf(entity);
        Map<Object, BaseDataCheckRefrenceResult> results = new HashMap<>(ids.length);
        for (Object id : ids) {
            boolean referenced = false;
            for (DynamicObject row : Store.allRows()) {
                boolean itself = Meta.tableOf(row.getDataEntityType().getName()).equals(table) && row.getLong("id") == Conv.toLong(id);
                if (!itself && refers(row, table, Conv.toLong(id))) {
                    referenced = true;
                    break;
                }
            }
            results.put(id, new BaseDataCheckRefrenceResult(referenced));
        }
        return results;
    }

    private static boolean refers(DynamicObject row, String table, long id) {
        for (IDataEntityProperty p : row.getDataEntityType().getProperties()) {
            DynamicProperty prop = (DynamicProperty) p;
            Object v = row.values().get(p.getName());
            boolean toTable = prop.getRefEntity() != null && Meta.tableOf(prop.getRefEntity()).equals(table);
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject one : (DynamicObjectCollection) v) {
                    if (prop.getItemType() != null ? refers(one, table, id) : toTable && Conv.toLong(one) == id) {
                        return true;
                    }
                }
            } else if (toTable && v != null && Conv.toLong(v) == id) {
                return true;
            }
        }
        return false;
    }
}
