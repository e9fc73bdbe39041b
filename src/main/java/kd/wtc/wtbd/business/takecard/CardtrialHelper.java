package kd.wtc.wtbd.business.takecard;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbd.common.vo.takecard.ShiftCardVo;
import kd.wtc.wtbs.common.model.sign.TimeSeq;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * Helpers of the take-card trial: a shift's working segments, the punch dates, and whether a shift
 * has the shape of a rule.
 */
public class CardtrialHelper {
    private CardtrialHelper() {
    }

    /**
     * The working segments of a shift in order: off-work rows ("B") left out, a row starting where the
     * previous kept one ends merged into it (the merged segment ends where the later row ends).
     */
    public static List<ShiftCardVo> getShiftInfoList(DynamicObject shift) {
        List<ShiftCardVo> result = new ArrayList<>();
        // The shift is reloaded by its key, and only the stored rows are used. A shift that is no
        // longer stored gives an empty list.
        DynamicObject full = new HRBaseServiceHelper("wtbd_shift").queryOne(shift.getPkValue());
        if (full == null) {
            return result;
        }
        DynamicObjectCollection rows = full.getDynamicObjectCollection("entryentity");
        for (DynamicObject row : rows) {
            if (HRStringUtils.equals(row.getString("outworktype"), "B")) {
                continue;
            }
            ShiftCardVo last = result.isEmpty() ? null : result.get(result.size() - 1);
            // Rows ending 12 and starting 12 become one segment. It keeps the first row's id,
            // start and start flag, and takes the later row's end and end flag. Off-work rows were
            // skipped already, so a work row right after a break does not merge into the one
            // before it.
            if (last != null && row.getInt("shiftstartdate") == last.getShiftEndDate()) {
                last.setWorkTimeEnd(row.getBoolean("isworktimeend"));
                last.setShiftEndDate(row.getInt("shiftenddate"));
                continue;
            }
            ShiftCardVo vo = new ShiftCardVo();
            vo.setId(row.getLong("id"));
            vo.setWorkTimeStart(row.getBoolean("isworktimestart"));
            vo.setWorkTimeEnd(row.getBoolean("isworktimeend"));
            vo.setShiftStartDate(row.getInt("shiftstartdate"));
            vo.setShiftEndDate(row.getInt("shiftenddate"));
            result.add(vo);
        }
        return result;
    }

    /** The same day at 00:00:00.000. */
    public static Date getZeroDate(Date date) {
        return WTCDateUtils.getZeroDate(date);
    }

    /** The day's zero moved by the base day ("Q" the day before, "D" the day, "C" the day after) plus the seconds. */
    public static Calendar getSpecificCalendar(Date zero, String baseDay, int seconds) {
        // The default time zone and locale of the JVM apply.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(zero);
        // Any other base day, "D" included, keeps the date.
        if ("Q".equals(baseDay)) {
            calendar.add(Calendar.DATE, -1);
        } else if ("C".equals(baseDay)) {
            calendar.add(Calendar.DATE, 1);
        }
        // Seconds past one day roll over: "D" with 90000 gives the next day at 01:00.
        calendar.add(Calendar.SECOND, seconds);
        return calendar;
    }

    /** True when the shift has one segment per rule segment, with a card where the rule takes one. */
    public static boolean matchTakeShape(List<ShiftCardVo> shiftCards, List<TimeSeq> timeSeqs) {
        // Two empty lists match.
        if (shiftCards == null || timeSeqs == null || shiftCards.size() != timeSeqs.size()) {
            return false;
        }
        for (int i = 0; i < shiftCards.size(); i++) {
            ShiftCardVo card = shiftCards.get(i);
            TimeSeq seq = timeSeqs.get(i);
            // A set card flag needs a non-empty rule, and an unset or null flag needs an empty
            // one. Any other pairing breaks the shape.
            if (Boolean.TRUE.equals(card.getWorkTimeStart()) == HRStringUtils.isEmpty(seq.getStartTakeCardRule())
                || Boolean.TRUE.equals(card.getWorkTimeEnd()) == HRStringUtils.isEmpty(seq.getEndTakeCardRule())) {
                return false;
            }
        }
        return true;
    }
}
