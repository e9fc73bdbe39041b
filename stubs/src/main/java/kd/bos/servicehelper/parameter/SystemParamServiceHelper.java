package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

/**
 * Stand-in for the form platform's system parameters: the rows of entity "bos_appparam" for the
 * application (appid) and organization (orgid), as name -&gt; value.
 */
public final class SystemParamServiceHelper {
    private SystemParamServiceHelper() {
    }

    public static Map<String, Object> loadAppParameterFromCache(AppParam param) {
        Map<String, Object> values = new HashMap<>();
        for (DynamicObject row : Store.select("bos_appparam", new QFilter[] {new QFilter("appid", "=", param.getAppId()),
            new QFilter("orgid", "=", param.getOrgId())}, null)) {
            values.put(row.getString("name"), row.get("value"));
        }
        return values;
    }
}
