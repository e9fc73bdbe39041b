package kd.wtc.wtbs.business.shift;

import java.util.ArrayList;
import java.util.Date;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.shift.RefDateType;

/**
 * Working replacement of the maker's shift service over the stand-in's store: the shift's periods (its
 * "entryentity" rows, as the shift form generates them) as text, and its versions. A `wtbd_shift` row
 * is a shift version: `boid` names its shift (none = itself), `bsed`/`bsled` its valid range (none =
 * open), `shiftstart`/`shiftend` with `refstartday`/`refendday` its work time, `off` a rest shift.
 */
public class ShiftService {
    private static final ShiftService INSTANCE = new ShiftService();
    private static final Date FIRST = new Date(Long.MIN_VALUE / 2);
    private static final Date LAST = new Date(Long.MAX_VALUE / 2);

    public static ShiftService getInstance() {
        return INSTANCE;
    }

    /** Shift id -&gt; version id -&gt; version; the current version's key is the shift id. */
    public Map<Long, Map<Long, Shift>> getShiftEvalVoHisMapByBoIds(Set<Long> boIds) {
        Map<Long, Map<Long, Shift>> result = new HashMap<>();
        for (Long boId : boIds) {
            Map<Long, Shift> versions = new LinkedHashMap<>();
            for (DynamicObject row : Store.select("wtbd_shift",
                new QFilter[] {new QFilter("id", "=", boId).or(new QFilter("boid", "=", boId))}, "bsed")) {
                versions.put(row.getLong("id"), toShift(row));
            }
            result.put(boId, versions);
        }
        return result;
    }

    /** Version id -&gt; version, for the versions found. */
    public Map<Long, Shift> getShiftEvalVoMapByVids(Collection<Long> vids) {
        Map<Long, Shift> result = new HashMap<>();
        for (DynamicObject row : Store.select("wtbd_shift", new QFilter[] {new QFilter("id", "in", vids)}, null)) {
            result.put(row.getLong("id"), toShift(row));
        }
        return result;
    }

    /** The work time as "HH:mm" + separator + "HH:mm" (an end past midnight shown on the clock). */
    public String genShiftPeriodDesc(Shift shift, String separator) {
        if (shift.isOff()) {
            return "";
        }
        return clock(shift.getLastShiftStartDate()) + separator + clock(shift.getLastShiftEndDate());
    }

    private static String clock(int seconds) {
        int minutes = seconds / 60;
        return String.format("%02d:%02d", minutes / 60 % 24, minutes % 60);
    }

    private static Shift toShift(DynamicObject row) {
        Date bsed = row.getDate("bsed");
        Date bsled = row.getDate("bsled");
        return new Shift(row.getLong("id"), row.getString("name"), row.getString("number"), row.getBoolean("off"),
            bsed == null ? FIRST : bsed, bsled == null ? LAST : bsled, seconds(row, "refstartday", "shiftstart"),
            seconds(row, "refendday", "shiftend"));
    }

    /** A time of the shift as seconds from the start of the shift's own day. */
    private static int seconds(DynamicObject row, String refDay, String time) {
        RefDateType day = RefDateType.from(row.getString(refDay));
        return day == null ? row.getInt(time) : day.getAdjustSecond(row.getInt(time));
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
}
