/*
 * Looks up shifts of the wtbd_shift entity by id, either several from an id list or one, both
 * reading the same field list.
 */
package kd.wtc.wtbd.business.shift;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 班次查询
 */
public class ShiftServiceHelper {

    /**
     * Both queries read these fields; entryentity brings the shift's period rows along with its
     * header.
     */
    private static final String SELECT = "id,number,name,shiftcolor,refstartday,shiftstart,refendday,shiftend,off,entryentity";

    private ShiftServiceHelper() {
    }

    /**
     * The shifts of those ids, with their period entry.
     */
    public static DynamicObject[] queryShiftByIdIn(List<Long> ids) {
        // Ids with no shift are simply absent, so the array may be shorter than the list.
        return new HRBaseServiceHelper("wtbd_shift").query(SELECT, new QFilter[]{new QFilter("id", "in", ids)});
    }

    /**
     * One shift, or null.
     */
    public static DynamicObject queryShiftById(Long id) {
        DynamicObject[] shifts = new HRBaseServiceHelper("wtbd_shift").query(SELECT, new QFilter[]{new QFilter("id", "=", id)});
        // An empty result gives null; otherwise the first row is returned.
        return shifts.length == 0 ? null : shifts[0];
    }
}
