package kd.wtc.wtbd.business.shift;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Queries of shifts (wtbd_shift).
 */
public class ShiftServiceHelper {
    private ShiftServiceHelper() {
    }

    /** The shift of that id with its name, colour and span (start, end and their reference days), or null. */
    public static DynamicObject queryShiftById(Long id) {
        DynamicObject[] shifts = new HRBaseServiceHelper("wtbd_shift").query(
            "id,number,name,shiftcolor,shiftstart,shiftend,refstartday,refendday",
            new QFilter[] {new QFilter("id", "=", id)});
        return shifts.length == 0 ? null : shifts[0];
    }
}
