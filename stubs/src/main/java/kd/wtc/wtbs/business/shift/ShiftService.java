package kd.wtc.wtbs.business.shift;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.shift.RefDateType;

/**
 * Working replacement of the maker's shift service: the shift's periods (its "entryentity" rows, as
 * the shift form generates them) as text; the stored shifts of given ids.
 */
public class ShiftService {
    private static final ShiftService INSTANCE = new ShiftService();

    public static ShiftService getInstance() {
        return INSTANCE;
    }

    /** One "start-end" per period in row order, joined by the separator; a next-day time reads 次日hh:mm. */
    public String getShiftEntryTip(DynamicObject shift, String separator) {
        List<String> lines = new ArrayList<>();
        for (DynamicObject period : shift.getDynamicObjectCollection("entryentity")) {
            lines.add(time(period.getString("startrefday"), period.getInt("shiftstartdate")) + "-"
                + time(period.getString("endrefday"), period.getInt("shiftenddate")));
        }
        return String.join(separator, lines);
    }

    private static String time(String refDay, int second) {
        RefDateType day = RefDateType.from(refDay);
        String prefix = day == RefDateType.TOMORROW ? "次日" : day == RefDateType.YESTERDAY ? "前日" : "";
        return prefix + String.format("%02d:%02d", second / 3600, second % 3600 / 60);
    }

    public Map<Long, Shift> getShiftEvalVoMapByVids(List<Long> ids) {
        Map<Long, Shift> shifts = new HashMap<>();
        for (DynamicObject row : Store.select("wtbd_shift", new QFilter[] {new QFilter("id", "in", ids)}, null)) {
            shifts.put(row.getLong("id"), new Shift(row.getLong("id"), row.getString("number")));
        }
        return shifts;
    }
}
