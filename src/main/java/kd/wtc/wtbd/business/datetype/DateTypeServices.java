package kd.wtc.wtbd.business.datetype;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 日期类型的查询
 */
public class DateTypeServices {

    private DateTypeServices() {
    }

    /**
     * 全部日期类型：id -> 名称
     */
    public static Map<Long, String> queryAllDateTypeName() {
        Map<Long, String> names = new HashMap<>(16);
        for (DynamicObject row : new HRBaseServiceHelper("wtbd_datetype").query("id,name", null)) {
            names.put(row.getLong("id"), row.getString("name"));
        }
        return names;
    }
}
