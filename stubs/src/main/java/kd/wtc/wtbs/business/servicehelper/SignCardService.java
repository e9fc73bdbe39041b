package kd.wtc.wtbs.business.servicehelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;
import kd.wtc.wtbs.common.model.sign.MultiCardEntryDTO;
import kd.wtc.wtbs.common.model.sign.SignCardDTO;
import kd.wtc.wtbs.common.model.sign.TakeCardRule;
import kd.wtc.wtbs.common.model.sign.TimeSeq;

/**
 * Working replacement of the punch application's effective-card service. For each card point of the
 * shift (a working segment's start or end, in order) it takes the punches within the rule segment's
 * scope (minutes before and after the point) and picks one by the take rule: "1" the earliest, "2" the
 * latest, else the nearest to the point (on a tie same-length "1" the earlier, else the later).
 */
final class SignCardService {
    private SignCardService() {
    }

    static List<MultiCardEntryDTO> getEffectiveCard(List<SignCardDTO> cards, Long shiftId, TakeCardRule rule, Date date) {
        List<MultiCardEntryDTO> result = new ArrayList<>();
        DynamicObject shift = Store.find("wtbd_shift", shiftId);
        if (shift == null) {
            return result;
        }
        int seq = 0;
        int[] last = null;
        List<int[]> segments = new ArrayList<>();
        for (DynamicObject row : shift.getDynamicObjectCollection("entryentity")) {
            if ("B".equals(row.getString("outworktype"))) {
                continue;
            }
            if (last != null && row.getInt("shiftstartdate") == last[1]) {
                last[1] = row.getInt("shiftenddate");
                last[3] = row.getBoolean("isworktimeend") ? 1 : 0;
                continue;
            }
            last = new int[] {row.getInt("shiftstartdate"), row.getInt("shiftenddate"),
                row.getBoolean("isworktimestart") ? 1 : 0, row.getBoolean("isworktimeend") ? 1 : 0};
            segments.add(last);
        }
        for (int[] segment : segments) {
            seq++;
            TimeSeq timeSeq = null;
            for (TimeSeq one : rule.getTimeSeqList()) {
                if (one.getTimeSeq() == seq) {
                    timeSeq = one;
                }
            }
            if (segment[2] == 1) {
                result.add(timeSeq == null ? new MultiCardEntryDTO() : pick(cards, date, segment[0],
                    timeSeq.getStartBeforeScope(), timeSeq.getStartAfterScope(), timeSeq.getStartTakeCardRule(),
                    timeSeq.getStartTakeCardSameLen()));
            }
            if (segment[3] == 1) {
                result.add(timeSeq == null ? new MultiCardEntryDTO() : pick(cards, date, segment[1],
                    timeSeq.getEndBeforeScope(), timeSeq.getEndAfterScope(), timeSeq.getEndTakeCardRule(),
                    timeSeq.getEndTakeCardSameLen()));
            }
        }
        return result;
    }

    private static MultiCardEntryDTO pick(List<SignCardDTO> cards, Date date, int pointSeconds, Integer before,
        Integer after, String takeRule, String sameLen) {
        MultiCardEntryDTO entry = new MultiCardEntryDTO();
        if (before == null || after == null || takeRule == null || takeRule.isEmpty()) {
            return entry;
        }
        long point = date.getTime() + pointSeconds * 1000L;
        Date chosen = null;
        for (SignCardDTO card : cards) {
            long t = card.getSignDateTime().getTime();
            if (t < point - before * 60000L || t > point + after * 60000L) {
                continue;
            }
            Date d = card.getSignDateTime();
            if (chosen == null) {
                chosen = d;
            } else if ("1".equals(takeRule)) {
                chosen = d.before(chosen) ? d : chosen;
            } else if ("2".equals(takeRule)) {
                chosen = d.after(chosen) ? d : chosen;
            } else {
                long gap = Math.abs(t - point);
                long chosenGap = Math.abs(chosen.getTime() - point);
                if (gap < chosenGap || gap == chosenGap && ("1".equals(sameLen) ? d.before(chosen) : d.after(chosen))) {
                    chosen = d;
                }
            }
        }
        if (chosen != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(chosen);
            entry.setEffectivePoint(chosen);
            entry.setRelativeEffectiveCPoint(calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60
                + calendar.get(Calendar.SECOND));
        }
        return entry;
    }
}
