package kd.wtc.wtbs.business.shift;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;
import kd.wtc.wtbs.common.model.evaluation.Shift;

/** Working replacement of the maker's shift service: the stored shifts of the given ids. */
public class ShiftService {
    public Map<Long, Shift> getShiftEvalVoMapByVids(List<Long> ids) {
        Map<Long, Shift> shifts = new HashMap<>();
        for (DynamicObject row : Store.select("wtbd_shift", new QFilter[] {new QFilter("id", "in", ids)}, null)) {
            shifts.put(row.getLong("id"), new Shift(row.getLong("id"), row.getString("number")));
        }
        return shifts;
    }
}
