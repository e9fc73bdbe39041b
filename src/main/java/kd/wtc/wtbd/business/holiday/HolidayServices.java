package kd.wtc.wtbd.business.holiday;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 节假日的查询
 */
public class HolidayServices {

    private HolidayServices() {
    }

    /**
     * 全部节假日：id -> 名称
     */
    public static Map<Long, String> queryAllHolidayNameMap() {
        Map<Long, String> names = new HashMap<>(16);
        for (DynamicObject row : new HRBaseServiceHelper("wtbd_holiday").query("id,name", null)) {
            names.put(row.getLong("id"), row.getString("name"));
        }
        return names;
    }
}
