package kd.wtc.wtbd.business.workschedule.shiftmode;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.customcontrol.shiftmode.ShiftModeCell;
import kd.wtc.wtbs.common.model.customcontrol.shiftmode.ShiftModeTable;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * The shift mode's cycle grid: cells built from shifts and from the saved entry, and the check that
 * neighbouring days' shifts do not overlap.
 */
public class ShiftModeService {
    /**
     * Shift times are seconds from the start of their day, so one day is 86400 of them.
     */
    private static final int DAY_SECONDS = 86400;
    private static final ShiftModeService INSTANCE = new ShiftModeService();

    /**
     * Stateless, so the one shared instance is enough.
     */
    private ShiftModeService() {
    }

    public static ShiftModeService getInstance() {
        return INSTANCE;
    }

    /**
     * Fills the cell with what the grid shows of the shift and its span: start and end in seconds from
     * the start of the cell's day, moved a day back for reference day "Q" and on for "C" (none for a rest
     * shift, which overlaps nothing).
     */
    public ShiftModeCell getShiftModeCell(ShiftModeCell cell, DynamicObject shift) {
        boolean off = shift.getBoolean("off");
        cell.setName(shift.getString("name"));
        cell.setNumber(shift.getString("number"));
        cell.setColor(shift.getString("shiftcolor"));
        // A rest shift keeps a null span. Otherwise the day offset is added: shiftstart 79200 with
        // refstartday "Q" gives -7200, and shiftend 7200 with "C" gives 93600.
        cell.setStart(off ? null : shift.getInt("shiftstart") + dayOffset(shift.getString("refstartday")));
        cell.setEnd(off ? null : shift.getInt("shiftend") + dayOffset(shift.getString("refendday")));
        return cell;
    }

    private static int dayOffset(String refDay) {
        if ("Q".equals(refDay)) {
            return -DAY_SECONDS;
        }
        return "C".equals(refDay) ? DAY_SECONDS : 0;
    }

    /** Whether the shift of one day runs past the start of the next day's shift. */
    public boolean isOverLap(ShiftModeCell prevDay, ShiftModeCell nextDay) {
        // A missing neighbour, or a rest shift on either side, never overlaps.
        if (prevDay == null || nextDay == null || prevDay.getEnd() == null || nextDay.getStart() == null) {
            return false;
        }
        // The next day's start is moved on by a day so both times count from the earlier day. For
        // example, end 93600 against next start 3600 (90000) overlaps. An end exactly at the next
        // start does not.
        return prevDay.getEnd() > nextDay.getStart() + DAY_SECONDS;
    }

    /** Marks each cell that overlaps the cell before or after it in the cycle; the others are unmarked. */
    public void validateShiftOverlap(ShiftModeTable table) {
        // With two cells on the same index, the one met last wins.
        Map<Integer, ShiftModeCell> byIndex = new HashMap<>();
        for (ShiftModeCell cell : table.getCells()) {
            byIndex.put(cell.getIndex(), cell);
        }
        for (ShiftModeCell cell : table.getCells()) {
            // Only indices one apart are compared. The last cell of the cycle is not compared with
            // the first.
            boolean overlap = isOverLap(byIndex.get(cell.getIndex() - 1), cell)
                || isOverLap(cell, byIndex.get(cell.getIndex() + 1));
            cell.setShiftTimeOverLap(overlap);
        }
    }

    /**
     * The grid of a shift mode from its entry wtbd_shiftmodeentry: cell (nweek - 1) * 7 + weekday - 1
     * in week mode "w", nday - 1 otherwise, holding the row's shift. With withShift the cells are
     * filled with the shift's data as getShiftModeCell does.
     */
    public ShiftModeTable getShiftTable(DynamicObject shiftMode, boolean withShift) {
        ShiftModeTable table = new ShiftModeTable();
        String mode = shiftMode.getString("cyclemode");
        table.setMode(mode);
        // Weeks times the table's columns, or days. With 7 columns, 10 days give 2 rows.
        int count = "w".equals(mode) ? shiftMode.getInt("week") * table.getCols() : shiftMode.getInt("day");
        table.setStartindex(0);
        table.setEndindex(count - 1);
        table.setRows((int) Math.ceil(count / (double) table.getCols()));
        Set<ShiftModeCell> cells = new HashSet<>();
        for (DynamicObject row : shiftMode.getDynamicObjectCollection("wtbd_shiftmodeentry")) {
            DynamicObject shift = row.getDynamicObject("shiftid");
            // Rows without a shift get no cell.
            if (shift == null) {
                continue;
            }
            ShiftModeCell cell = new ShiftModeCell();
            // With 7 columns, nweek 2 and weekday 3 give index 7 + 2 = 9.
            cell.setIndex("w".equals(mode) ? (row.getInt("nweek") - 1) * table.getCols() + row.getInt("weekday") - 1
                : row.getInt("nday") - 1);
            cell.setId(shift.getLong("id"));
            cells.add(withShift ? getShiftModeCell(cell, shift) : cell);
        }
        table.setCells(cells);
        return table;
    }

    /** Fills the cell with a shift version's id, name, number and span (none for a rest shift, which overlaps nothing). */
    public ShiftModeCell getShiftModeCell(ShiftModeCell cell, Shift shift) {
        cell.setId(shift.getId());
        cell.setName(shift.getName());
        cell.setNumber(shift.getNumber());
        // The last start and end the shift version holds are the ones used.
        cell.setStart(shift.isOff() ? null : shift.getLastShiftStartDate());
        cell.setEnd(shift.isOff() ? null : shift.getLastShiftEndDate());
        return cell;
    }

    /**
     * The shift of each date from start to end by the rotation of the shift mode (`wtbd_shiftmode`)
     * anchored at the base date: in week mode "w" at the Monday of the base date's week, cells by nweek
     * and weekday (1 Monday .. 7 Sunday); otherwise by nday. Dates whose cell holds no shift are left out.
     */
    public Map<LocalDate, Long> genRosterShiftBoInfos(Date baseDate, Date start, Date end, Long shiftModeId) {
        // Keeps the dates in ascending order.
        Map<LocalDate, Long> result = new LinkedHashMap<>();
        DynamicObject shiftMode = new HRBaseServiceHelper("wtbd_shiftmode").queryOne(shiftModeId);
        // A missing shift mode or date gives an empty map.
        if (shiftMode == null || baseDate == null || start == null || end == null) {
            return result;
        }
        boolean weekly = "w".equals(shiftMode.getString("cyclemode"));
        int length = weekly ? shiftMode.getInt("week") * 7 : shiftMode.getInt("day");
        // Guards the floorMod below against a zero length.
        if (length <= 0) {
            return result;
        }
        Map<Integer, Long> cells = new HashMap<>();
        for (DynamicObject row : shiftMode.getDynamicObjectCollection("wtbd_shiftmodeentry")) {
            // Always 7 per week here, whatever the grid's column count.
            int index = weekly ? (row.getInt("nweek") - 1) * 7 + row.getInt("weekday") - 1 : row.getInt("nday") - 1;
            // For two rows on one index, the later row wins.
            cells.put(index, row.getLong("shiftid"));
        }
        LocalDate anchor = WTCDateUtils.toLocalDate(baseDate);
        if (weekly) {
            // Moves back to the Monday on or before the base date: a Thursday moves three days
            // back.
            anchor = anchor.with(DayOfWeek.MONDAY);
        }
        LocalDate last = WTCDateUtils.toLocalDate(end);
        // Both ends are inclusive. A start after the end gives an empty map.
        for (LocalDate day = WTCDateUtils.toLocalDate(start); !day.isAfter(last); day = day.plusDays(1)) {
            // floorMod keeps dates before the anchor in range: 3 days before it with length 14
            // gives cell 11.
            Long shiftId = cells.get((int) Math.floorMod(ChronoUnit.DAYS.between(anchor, day), (long) length));
            // An id of 0 counts as no shift.
            if (shiftId != null && shiftId != 0L) {
                result.put(day, shiftId);
            }
        }
        return result;
    }
}
