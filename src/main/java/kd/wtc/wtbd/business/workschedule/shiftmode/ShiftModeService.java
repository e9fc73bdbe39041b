package kd.wtc.wtbd.business.workschedule.shiftmode;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.customcontrol.shiftmode.ShiftModeCell;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * Shift modes (`wtbd_shiftmode`): a rotation of shifts over a cycle of `week` weeks (cyclemode "w";
 * cells by nweek and weekday 1 Monday .. 7 Sunday) or of `day` days (cyclemode "d"; cells by nday),
 * held in entry `wtbd_shiftmodeentry` with `shiftid`.
 */
public class ShiftModeService {
    private static final ShiftModeService INSTANCE = new ShiftModeService();
    private static final int DAY_SECONDS = 86400;

    public static ShiftModeService getInstance() {
        return INSTANCE;
    }

    /** Copies the shift's name, rest flag and work time into the cell. */
    public ShiftModeCell getShiftModeCell(ShiftModeCell cell, Shift shift) {
        cell.setId(shift.getId());
        cell.setName(shift.getName());
        cell.setOff(shift.isOff());
        cell.setStartTime(shift.getLastShiftStartDate());
        cell.setEndTime(shift.getLastShiftEndDate());
        return cell;
    }

    /** Whether the previous day's work time runs into the next day's (rest shifts never overlap). */
    public boolean isOverLap(ShiftModeCell prevDay, ShiftModeCell nextDay) {
        if (prevDay == null || nextDay == null || prevDay.isOff() || nextDay.isOff()) {
            return false;
        }
        return prevDay.getEndTime() > nextDay.getStartTime() + DAY_SECONDS;
    }

    /**
     * The shift of each date from start to end by the rotation anchored at the base date (in week
     * cycles at the Monday of the base date's week). Dates whose cell holds no shift are left out.
     */
    public Map<LocalDate, Long> genRosterShiftBoInfos(Date baseDate, Date start, Date end, Long shiftModeId) {
        Map<LocalDate, Long> result = new LinkedHashMap<>();
        DynamicObject shiftMode = new HRBaseServiceHelper("wtbd_shiftmode").queryOne(shiftModeId);
        if (shiftMode == null || baseDate == null || start == null || end == null) {
            return result;
        }
        boolean weekly = !"d".equals(shiftMode.getString("cyclemode"));
        int length = weekly ? shiftMode.getInt("week") * 7 : shiftMode.getInt("day");
        if (length <= 0) {
            return result;
        }
        Map<Integer, Long> cells = new HashMap<>();
        for (DynamicObject row : shiftMode.getDynamicObjectCollection("wtbd_shiftmodeentry")) {
            int index = weekly ? (row.getInt("nweek") - 1) * 7 + row.getInt("weekday") - 1 : row.getInt("nday") - 1;
            cells.put(index, row.getLong("shiftid"));
        }
        LocalDate anchor = WTCDateUtils.toLocalDate(baseDate);
        if (weekly) {
            anchor = anchor.with(DayOfWeek.MONDAY);
        }
        LocalDate last = WTCDateUtils.toLocalDate(end);
        for (LocalDate day = WTCDateUtils.toLocalDate(start); !day.isAfter(last); day = day.plusDays(1)) {
            Long shiftId = cells.get((int) Math.floorMod(ChronoUnit.DAYS.between(anchor, day), (long) length));
            if (shiftId != null && shiftId != 0L) {
                result.put(day, shiftId);
            }
        }
        return result;
    }
}
