/*
 * Builds the periods that a period cycle config produces from a start date up to its end date and
 * shows them in a message. toCircleResult loads the config, parses its cycle and gap values, and
 * hands a shared periods list to one of two generators. byDates steps a calendar by days, weeks,
 * months or years through add and snaps each boundary with align. byAttPeriods groups an
 * attendance person's stored attendance periods. Both generators keep counting past SHOW_MAX but
 * stop filling the list, so the message gives the full count and at most 20 ranges.
 */
package kd.wtc.wtbd.business.cycset;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 期间循环配置：按循环配置生成期间并展示
 * <p>
 * 循环类型 cyctype：A、B 一个循环数值，C、D 多个循环数值依次循环；B、D 每个期间后间隔 gapint
 * （B 按循环单位，D 按间隔单位 unit，多个间隔数值依次循环）。循环单位 cycunit：A 日、B 周、C 月、
 * D 年、E 考勤期间（考勤人员的考勤期间）。按日期循环 iscyctodata 时，期间从 cycselec 所选的周几
 * （周）、几号（月，-1 为月末）或 cycdate 的月日（年）开始。
 */
public final class CycCulService {

    private static final String CYCSET_ENTITY = "wtbd_pcycleconfig";

    /** 考勤人员的考勤期间：attperson（考勤人员 boid）、startdate、enddate */
    private static final String ATT_PERIOD_ENTITY = "wtp_perattperiod";

    /** 生成结果最多展示的期间个数 */
    private static final int SHOW_MAX = 20;

    /**
     * Resource project passed to ResManager.loadKDString with each message key below.
     */
    private static final String PROJECT = "wtc-wtbd-business";

    private CycCulService() {
    }

    /**
     * 生成期间并展示给用户
     *
     * @param cycSetId    期间循环配置id
     * @param startDate   期间开始日期（自定义日期或所选参照日期）
     * @param view        界面
     * @param attPersonId 考勤人员boid，循环单位为考勤期间时使用
     */
    public static void toCircleResult(Long cycSetId, Date startDate, IFormView view, Long attPersonId) {
        // A null id skips the query and ends at the same "save first" tip as an id with no row.
        DynamicObject cycSet = cycSetId == null ? null
            : new HRBaseServiceHelper(CYCSET_ENTITY).queryOne(new QFilter[]{new QFilter("id", "=", cycSetId)});
        if (cycSet == null) {
            view.showTipNotification(ResManager.loadKDString("请先保存期间循环配置。", "CycCulService_0", PROJECT));
            return;
        }
        // Only positive values of up to four digits count, so a config whose cycle values are
        // blank or all invalid stops here.
        List<Integer> lengths = toInts(cycSet.getString("cycvalues"));
        if (startDate == null || lengths.isEmpty()) {
            view.showTipNotification(ResManager.loadKDString("请先填写期间开始日期和“循环数值”。", "CycCulService_1", PROJECT));
            return;
        }
        String cycType = cycSet.getString("cyctype");
        String cycUnit = cycSet.getString("cycunit");
        boolean hasGap = "B".equals(cycType) || "D".equals(cycType);
        // Gaps apply only for types B and D; for A and C the empty list makes each period start
        // the day after the previous one ends.
        List<Integer> gaps = hasGap ? toInts(cycSet.getString("gapint")) : Collections.<Integer>emptyList();
        // Type B measures gaps in the cycle unit itself, type D in its own unit field.
        String gapUnit = "D".equals(cycType) ? cycSet.getString("unit") : cycUnit;
        // Without a proenddate, generation runs up to the maximum end date from
        // WTCHisServiceHelper.
        Date endDate = cycSet.getDate("proenddate") == null ? WTCHisServiceHelper.getMaxEndDate() : cycSet.getDate("proenddate");
        List<Date[]> periods = new ArrayList<>();
        int count = "E".equals(cycUnit)
            ? byAttPeriods(attPersonId, startDate, endDate, lengths, gaps, periods)
            : byDates(cycSet, startDate, endDate, lengths, gaps, gapUnit, periods);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // The header shows count, the number of periods generated, which can exceed the number
        // listed below it.
        StringBuilder msg = new StringBuilder(ResManager.loadKDString("共生成%s个期间：", "CycCulService_2", PROJECT, count));
        for (Date[] period : periods) {
            msg.append('\n').append(format.format(period[0])).append(" ~ ").append(format.format(period[1]));
        }
        // True only when more than SHOW_MAX periods were generated, since the list stops growing
        // at that size.
        if (count > periods.size()) {
            msg.append('\n').append(ResManager.loadKDString("（仅显示前%s个）", "CycCulService_3", PROJECT, periods.size()));
        }
        view.showMessage(msg.toString());
    }

    /**
     * 试算页面（wtbd_pcycleconfigtrial）关闭：按所选参照日期生成期间。循环单位为考勤期间时，
     * 先缓存id、参照日期和循环单位，再打开考勤档案选择，选定后由表单插件生成。
     */
    public static void closedCallBack(ClosedCallBackEvent event, IFormView view, HRPageCache cache) {
        // The trial page may return a Date or a yyyy-MM-dd string; closing it without a parsable
        // date does nothing.
        Date refDate = toDate(event.getReturnData());
        if (refDate == null) {
            return;
        }
        DynamicObject dataEntity = view.getModel().getDataEntity();
        Long id = dataEntity.getLong("id");
        // The unit is read from the form here, while toCircleResult reloads the config by this id.
        String cycUnit = dataEntity.getString("cycunit");
        if ("E".equals(cycUnit)) {
            cache.put("id", id);
            cache.put("prostartdate", refDate);
            cache.put("cycunit", cycUnit);
            BasedataEdit attFile = view.getControl("attfile");
            attFile.click();
        } else {
            toCircleResult(id, refDate, view, null);
        }
    }

    /**
     * Each pass emits cur through the day before next, where next is cur plus the current cycle
     * value in the cycle unit, snapped by align. Values and gaps are taken in turn by count modulo
     * their size: with a month unit, values 1,2, no gaps and start 2024-01-15, the periods are
     * 01-15 ~ 02-14, 02-15 ~ 04-14, then 04-15 ~ 05-14. The loop ends once a start falls after
     * end, and the positive values from toInts keep it moving.
     */
    private static int byDates(DynamicObject cycSet, Date start, Date end, List<Integer> lengths, List<Integer> gaps,
                               String gapUnit, List<Date[]> periods) {
        String unit = cycSet.getString("cycunit");
        // The first start is set to zero time and aligned, so with date cycling it moves to the
        // first selected weekday, day or month-day on or after the given date.
        Calendar cur = align(cycSet, calendar(start));
        int count = 0;
        for (; !cur.getTime().after(end); count++) {
            Calendar next = align(cycSet, add(cur, unit, lengths.get(count % lengths.size())));
            // add treats unit "A" as days, so this is the day before next.
            Date last = add(next, "A", -1).getTime();
            if (periods.size() < SHOW_MAX) {
                // The period that crosses end is cut at end.
                periods.add(new Date[]{cur.getTime(), last.after(end) ? end : last});
            }
            // A gap pushes the next start past next by that many gapUnit steps, and the result is
            // aligned again.
            cur = gaps.isEmpty() ? next : align(cycSet, add(next, gapUnit, gaps.get(count % gaps.size())));
        }
        return count;
    }

    /**
     * Each period spans as many consecutive stored attendance periods as the current cycle value,
     * starting at index k, and a gap skips that many stored periods. With value 2 and gap 1 over
     * P0..P6, the groups are P0–P1, P3–P4 and P6 alone, its last index capped at the array's end.
     */
    private static int byAttPeriods(Long attPersonId, Date start, Date end, List<Integer> lengths, List<Integer> gaps,
                                    List<Date[]> periods) {
        DynamicObject[] attPeriods = new HRBaseServiceHelper(ATT_PERIOD_ENTITY).query("startdate,enddate", new QFilter[]{
            new QFilter("attperson", "=", attPersonId), new QFilter("startdate", ">=", start)});
        // Sorting by start date makes index order match time order, which the grouping by index
        // relies on.
        Arrays.sort(attPeriods, Comparator.comparing(p -> p.getDate("startdate")));
        int count = 0;
        // k advances only in the body; the loop stops when the index runs out or a group would
        // start after end.
        for (int k = 0; k < attPeriods.length && !attPeriods[k].getDate("startdate").after(end); count++) {
            int last = Math.min(k + lengths.get(count % lengths.size()), attPeriods.length) - 1;
            // The group ends at the end date of its last stored period, and that date is cut at
            // end.
            Date lastDate = attPeriods[last].getDate("enddate");
            if (periods.size() < SHOW_MAX) {
                periods.add(new Date[]{attPeriods[k].getDate("startdate"), lastDate.after(end) ? end : lastDate});
            }
            k = last + 1 + (gaps.isEmpty() ? 0 : gaps.get(count % gaps.size()));
        }
        return count;
    }

    /** 按日期循环时，日期移到其后（含当日）第一个所选的周几、几号或月日 */
    private static Calendar align(DynamicObject cycSet, Calendar date) {
        String unit = cycSet.getString("cycunit");
        String select = cycSet.getString("cycselec");
        Date cycDate = cycSet.getDate("cycdate");
        // Without iscyctodata the same calendar object is returned; otherwise a clone is moved, so
        // the caller's calendar is not changed.
        if (!cycSet.getBoolean("iscyctodata")) {
            return date;
        }
        Calendar cal = (Calendar) date.clone();
        if ("B".equals(unit) && select != null) {
            // 周一为1 ... 周日为7
            int dayOfWeek = Integer.parseInt(select) % 7 + 1;
            // At most six steps; a date already on that weekday stays.
            while (cal.get(Calendar.DAY_OF_WEEK) != dayOfWeek) {
                cal.add(Calendar.DATE, 1);
            }
        } else if ("C".equals(unit) && select != null) {
            int day = Integer.parseInt(select);
            // If this month's target day is already past, the date moves to the first of the next
            // month and takes the target there: day 30 on 2024-01-31 gives 2024-02-29, and -1 on
            // 01-15 gives 01-31.
            if (cal.get(Calendar.DAY_OF_MONTH) > dayOfMonth(cal, day)) {
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.add(Calendar.MONTH, 1);
            }
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth(cal, day));
        } else if ("D".equals(unit) && cycDate != null) {
            Calendar monthDay = calendar(cycDate);
            Calendar target = (Calendar) cal.clone();
            for (int i = 0; i < 2; i++) {
                // Day 1 is set before the month so a large current day cannot roll into a later
                // month; the day is then clamped to that month's length.
                target.set(Calendar.DAY_OF_MONTH, 1);
                target.set(Calendar.MONTH, monthDay.get(Calendar.MONTH));
                target.set(Calendar.DAY_OF_MONTH, Math.min(monthDay.get(Calendar.DAY_OF_MONTH), target.getActualMaximum(Calendar.DAY_OF_MONTH)));
                // A target equal to the date counts. An earlier one is retried a year on, which
                // redoes the clamp: month-day 02-29 after 2024-03-01 gives 2025-02-28.
                if (!target.before(cal)) {
                    break;
                }
                target.add(Calendar.YEAR, 1);
            }
            cal = target;
        }
        return cal;
    }

    /**
     * -1 means the month's last day; other days are clamped to the month length, so 31 in April
     * gives 30.
     */
    private static int dayOfMonth(Calendar cal, int day) {
        int max = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        return day == -1 ? max : Math.min(day, max);
    }

    /**
     * Works on a copy; units B, C and D are weeks, months and years, and any other unit is days.
     */
    private static Calendar add(Calendar date, String unit, int amount) {
        Calendar cal = (Calendar) date.clone();
        if ("B".equals(unit)) {
            cal.add(Calendar.DATE, 7 * amount);
        } else if ("C".equals(unit)) {
            cal.add(Calendar.MONTH, amount);
        } else if ("D".equals(unit)) {
            cal.add(Calendar.YEAR, amount);
        } else {
            cal.add(Calendar.DATE, amount);
        }
        return cal;
    }

    private static Calendar calendar(Date date) {
        Calendar cal = Calendar.getInstance();
        // Every boundary starts from a zero-time date, so comparisons against end work on whole
        // days.
        cal.setTime(WTCDateUtils.getZeroDate(date));
        return cal;
    }

    /** 逗号分隔的正整数 */
    private static List<Integer> toInts(String values) {
        List<Integer> ints = new ArrayList<>();
        if (values != null) {
            for (String value : values.split(",")) {
                // For example "3, 0,12345,x,2" yields [3, 2]; the four-digit limit keeps parseInt
                // in range.
                if (value.trim().matches("[0-9]{1,4}") && Integer.parseInt(value.trim()) > 0) {
                    ints.add(Integer.parseInt(value.trim()));
                }
            }
        }
        return ints;
    }

    private static Date toDate(Object value) {
        if (value instanceof Date || value == null) {
            return (Date) value;
        }
        try {
            // A string that does not parse as yyyy-MM-dd gives null, and the caller then does
            // nothing.
            return new SimpleDateFormat("yyyy-MM-dd").parse(value.toString());
        } catch (ParseException e) {
            return null;
        }
    }
}
