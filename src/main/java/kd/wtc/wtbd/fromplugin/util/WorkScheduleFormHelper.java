/*
 * Turns work schedule entries into view objects for a schedule form and checks them.
 * batchConvert2VoList gathers holiday, date attribute, date type and shift ids across all entries,
 * so each name lookup is one batch query. It then builds one vo per entry in list order, choosing
 * the shift version effective on the work date and flagging time overlaps between neighbouring
 * entries. validateShiftDates and validateShiftOverlap turn those flags into localized messages,
 * and showConfirm displays them. The overlap flags depend on the vos being built in list order,
 * since each entry is compared with the one before it.
 */
package kd.wtc.wtbd.fromplugin.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbd.business.dateattr.DateAttributeServices;
import kd.wtc.wtbd.business.datetype.DateTypeServices;
import kd.wtc.wtbd.business.holiday.HolidayServices;
import kd.wtc.wtbd.business.workschedule.shiftmode.ShiftModeService;
import kd.wtc.wtbd.common.entity.workschedule.WorkScheduleNewEntry;
import kd.wtc.wtbd.common.entity.workschedule.WorkScheduleNewEntryVo;
import kd.wtc.wtbs.business.shift.ShiftService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.model.customcontrol.shiftmode.ShiftModeCell;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;

public class WorkScheduleFormHelper {

    /**
     * 批量转换为vo list
     */
    public static List<WorkScheduleNewEntryVo> batchConvert2VoList(List<WorkScheduleNewEntry> list) {
        Set<Long> holidayIdSet = new HashSet<>(16);
        Set<Long> datePropertyIdSet = new HashSet<>(16);
        Set<Long> dateTypeIdSet = new HashSet<>(16);
        Set<Long> shiftIdSet = new HashSet<>(16);
        for (WorkScheduleNewEntry entry : list) {
            String holidayIdStr = entry.getHolidayId();
            if (HRStringUtils.isNotEmpty(holidayIdStr)) {
                // The holiday field holds comma-separated ids, and each part goes through
                // Long.parseLong, so a blank or non-numeric part throws NumberFormatException.
                String[] split = holidayIdStr.split(",");
                for (String str : split) {
                    long id = Long.parseLong(str);
                    holidayIdSet.add(id);
                }
            }
            // Date attribute ids are added even when zero, whereas a date type id of zero is
            // treated as absent and skipped below.
            datePropertyIdSet.add(entry.getDatePropertyId());
            long dateTypeId = entry.getDateTypeId();
            if (dateTypeId != 0L) {
                dateTypeIdSet.add(entry.getDateTypeId());
            }

            // Every shift id is collected because validateVo later looks each one up in the shift
            // history map.
            shiftIdSet.add(entry.getShiftId());
        }
        return getWorkScheduleNewEntryVos(list, holidayIdSet, datePropertyIdSet, dateTypeIdSet, shiftIdSet);
    }

    /**
     * The name maps and the shift history are fetched once before the loop, and every entry then
     * reads from them by id.
     */
    private static List<WorkScheduleNewEntryVo> getWorkScheduleNewEntryVos(List<WorkScheduleNewEntry> list, Set<Long> holidayIdSet, Set<Long> datePropertyIdSet, Set<Long> dateTypeIdSet, Set<Long> shiftIdSet) {
        Map<Long, String> holidayNameMap = HolidayServices.queryHolidayNameMap(holidayIdSet);
        Map<Long, String> dateAttributeNameMap = DateAttributeServices.queryDateAttributeName(datePropertyIdSet);
        Map<Long, String> dateTypeNameMap = DateTypeServices.queryDateAttributeName(dateTypeIdSet);
        ShiftService shiftService = ShiftService.getInstance();
        Map<Long, Map<Long, Shift>> shiftMap = shiftService.getShiftEvalVoHisMapByBoIds(shiftIdSet);
        List<WorkScheduleNewEntryVo> voList = new ArrayList<>(list.size());
        // A modifier id of zero is left out of the user lookup, and such entries end up with an
        // empty modifier name.
        List<Long> sysUserIds = list.stream().map(WorkScheduleNewEntry::getEmodifierid).filter(id -> id != 0L).collect(Collectors.toList());
        Map<Long, String> userNameMap = WTCDynamicObjectUtils.queryIdNameMap("bos_user", sysUserIds);
        // This array runs parallel to the list: index i holds the shift version matched for entry
        // i, or null when its shift was not effective.
        Shift[] hisShifts = new Shift[list.size()];
        for (int i = 0; i < list.size(); i++) {
            WorkScheduleNewEntry entry = list.get(i);
            WorkScheduleNewEntryVo entryVo = new WorkScheduleNewEntryVo();
            String holidayIdStr = entry.getHolidayId();
            List<String> holidayTagList = Lists.newArrayList();
            if (HRStringUtils.isNotEmpty(holidayIdStr)) {
                String[] split = holidayIdStr.split(",");
                for (String str : split) {
                    long id = Long.parseLong(str);
                    // A holiday id missing from the name map adds a null tag rather than being
                    // skipped.
                    holidayTagList.add(holidayNameMap.get(id));
                }
            }
            entryVo.setHolidayTagList(holidayTagList);
            entryVo.setEnable(1);
            String emodifytimestr = "";
            if (entry.getEmodifytime() != null) {
                emodifytimestr = WTCDateUtils.date2Str(entry.getEmodifytime(), "yyyy-MM-dd");
            }
            entryVo.setEmodifytimestr(emodifytimestr);
            String emodifierName = userNameMap.get(entry.getEmodifierid());
            if (HRStringUtils.isEmpty(emodifierName)) {
                emodifierName = "";
            }
            entryVo.setEmodifierName(emodifierName);
            // 处理班次相关属性
            validateVo(shiftMap, hisShifts, entry, entryVo, i, voList);
            entryVo.setWorkDate(entry.getWorkDate());
            entryVo.setWorkDateStr(entry.getWorkDateStr());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(entry.getWorkDate());
            // Calendar uses the default time zone, so a work date on the 15th of a month gives a
            // day of 15.
            entryVo.setDay(calendar.get(Calendar.DAY_OF_MONTH));
            entryVo.setDateType(dateTypeNameMap.get(entry.getDateTypeId()));//日期类型
            entryVo.setDateAttribute(dateAttributeNameMap.get(entry.getDatePropertyId()));//日期属性
            voList.add(entryVo);
        }
        return voList;
    }

    /**
     * Among the versions of the entry's shift, this picks the first whose bsed to bsled range
     * contains the work date. It marks effectiveness and overlap, then copies shift display fields
     * onto the vo.
     */
    private static void validateVo(Map<Long, Map<Long, Shift>> shiftMap, Shift[] hisShifts, WorkScheduleNewEntry entry, WorkScheduleNewEntryVo entryVo, int i, List<WorkScheduleNewEntryVo> voList) {
        long shiftId = entry.getShiftId();
        Map<Long, Shift> hisShiftMap = shiftMap.get(shiftId);
        // Both bounds are inclusive, so a work date equal to bsed or bsled still matches that
        // version.
        Shift shift = hisShiftMap.values().stream().filter(val -> !entry.getWorkDate().before(val.getBsed()) && !entry.getWorkDate().after(val.getBsled())).findFirst().orElse(null);
        if (shift == null) {
            // 工作日期不在任何班次版本的生效区间内，标记为未生效
            entryVo.setShiftEffective(Boolean.FALSE);
            // As a fallback, the version keyed by the shift id itself is used for display, while
            // hisShifts[i] stays null. If that key is absent too, the shift fields below are left
            // unset.
            shift = hisShiftMap.get(shiftId);
        } else {
            entryVo.setShiftEffective(Boolean.TRUE);
            hisShifts[i] = shift;
        }
        // Only consecutive entries that are both effective are compared. For example, with days 1,
        // 2 and 3 all effective, i = 1 compares days 1 and 2, and i = 2 compares days 2 and 3.
        if (i > 0) {
            if (Boolean.TRUE.equals(voList.get(i - 1).getShiftEffective()) && Boolean.TRUE.equals(entryVo.getShiftEffective())) {
                // 封装到ShiftModeCell后比较前后两天班次时段是否重叠
                ShiftModeCell prevShiftModeCell = ShiftModeService.getInstance().getShiftModeCell(new ShiftModeCell(), hisShifts[i - 1]);
                ShiftModeCell shiftModeCell = ShiftModeService.getInstance().getShiftModeCell(new ShiftModeCell(), hisShifts[i]);
                boolean isOverlap = ShiftModeService.getInstance().isOverLap(prevShiftModeCell, shiftModeCell);
                WorkScheduleNewEntryVo prevVo = voList.get(i - 1);
                // The previous vo's overall flag is only raised, never cleared, so an overlap it
                // had with its own predecessor survives a later comparison that finds none.
                if (!Boolean.TRUE.equals(prevVo.getShiftTimeOverLap())) {
                    prevVo.setShiftTimeOverLap(isOverlap);
                }
                entryVo.setShiftTimeOverLap(isOverlap);
                // Left marks an overlap with the preceding entry and right marks one with the
                // following entry; validateShiftOverlap reads both to group three dates.
                entryVo.setShiftTimeOverLapLeft(isOverlap);
                prevVo.setShiftTimeOverLapRight(isOverlap);
            }
        }
        if (shift != null) {
            entryVo.setShiftName(shift.getName());//班次名称
            entryVo.setShiftNumber(shift.getNumber());//班次编码
            String shiftStartEndTimeStr = ShiftService.getInstance().genShiftPeriodDesc(shift, "-");
            entryVo.setStartEndTime(shiftStartEndTimeStr);//上下班时间组
            entryVo.setOff(shift.isOff());
            entryVo.setShiftEntryList(shift.getShiftDetailList());
        }

    }

    /**
     * 校验班次是否存在未生效的班次
     * @param voList 班次
     * @return 错误信息列表，无错误返回空列表
     */
    public static List<String> validateShiftDates(List<WorkScheduleNewEntryVo> voList) {
        // One message is produced for each vo whose effectiveness flag is not TRUE, whether false
        // or null, naming its work date and shift.
        return voList.stream().filter(vo -> !Boolean.TRUE.equals(vo.getShiftEffective()))
                .map(vo -> ResManager.loadKDString("{0}的班次“{1}”未生效，不可排班，请先调整后再操作。",
                        "WorkScheduleEdit_16", "wtc-wtbd-formplugin",
                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(vo.getWorkDate()), vo.getShiftName()))
                .collect(Collectors.toList());
    }

    /**
     * 校验班次是否存在重叠的班次
     * @param voList 班次
     * @return 错误信息列表，无错误返回空列表
     */
    public static List<String> validateShiftOverlap(List<WorkScheduleNewEntryVo> voList) {
        // Pairing works only on overlapping vos, taken in their original order.
        List<WorkScheduleNewEntryVo> overlapVos = voList.stream().filter(vo -> Boolean.TRUE.equals(vo.getShiftTimeOverLap())).collect(Collectors.toList());
        List<String> messages = new ArrayList<>();
        // The bound leaves a next element for every step, so a single overlapping vo yields no
        // message. Trace with A, B, C where B overlaps on both sides: at i = 0, vo = A and next =
        // B, so one three-date message is built and i ends at 3. With only A and B, i = 0 fails i
        // < 0, so a two-date message is built and i ends at 2.
        for (int i = 0; i < overlapVos.size() - 1; i++) {
            WorkScheduleNewEntryVo vo = overlapVos.get(i);
            WorkScheduleNewEntryVo nextVo = overlapVos.get(i + 1);
            String message;
            if (i < overlapVos.size() - 2 && Boolean.TRUE.equals(nextVo.getShiftTimeOverLapLeft()) && Boolean.TRUE.equals(nextVo.getShiftTimeOverLapRight())) {
                message = ResManager.loadKDString("{0}与{1}，{2}班次存在时段重叠，请调整后再操作。", "WorkScheduleEdit_18",
                        "wtc-wtbd-formplugin",
                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(nextVo.getWorkDate()),
                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(vo.getWorkDate()),
                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(overlapVos.get(i + 2).getWorkDate()));
                // Together with the loop's own increment this steps past all three dates just
                // reported.
                i += 2;
            } else {
                message = ResManager.loadKDString("{0}与{1}班次存在时段重叠，请调整后再操作。", "WorkScheduleEdit_19",
                        "wtc-wtbd-formplugin",
                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(vo.getWorkDate()),
                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(nextVo.getWorkDate()));
                // Together with the loop's own increment this steps past both dates of the pair.
                i++;
            }
            if (message != null) {
                messages.add(message);
            }
        }
        return messages;
    }

    /**
     * 展示错误信息
     * @param view 表单视图
     * @param title 标题
     * @param messages 错误信息列表
     */
    public static void showConfirm(IFormView view, String title, List<String> messages) {
        // A null or empty list shows nothing.
        if (CollectionUtils.isEmpty(messages)) {
            return;
        }
        // 只有1条错误信息时，显示单行提示
        if (messages.size() == 1) {
            // A single message appears as a tip. Several are joined by newlines in one confirm box
            // with an OK button and no callback.
            view.showTipNotification(messages.get(0));
        } else if (messages.size() > 1) {
            view.showConfirm(title, String.join("\n", messages), MessageBoxOptions.OK, ConfirmTypes.Default, null);
        }
    }

}
