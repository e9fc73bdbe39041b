/*
 * Checks the shift form and builds its ordered list of time slots. validateShift checks the
 * whole-shift interval, the rest rows, the core rows (only for type "C") and in-shift overtime. It
 * stops at the first problem, shows it as an error notification and returns false; most of these
 * checks also pass the message to ShiftEdit.dealImport. generatorShiftEntry reads the same form
 * rows and cuts work slots around rest slots, and cuts all slots around any overtime slot. It
 * fills the gaps with copies of the interval and appends the sorted result to the caller's list.
 * It also writes the working-section count and the standard-time labels back to the view. All
 * comparisons use reference-adjusted seconds from getRefShiftStart and getRefShiftEnd.
 */
package kd.wtc.wtbd.fromplugin.web.shift.shift.plugin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbd.common.constants.shift.ShiftKDString;
import kd.wtc.wtbd.common.shift.ShiftEntry;
import kd.wtc.wtbd.common.shift.ShiftTypeEnum;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * 班次明细的校验与生成
 */
public class ShiftEntryService {

    /**
     * 校验班次数据
     */
    public static boolean validateShift(IFormView view, String type, ImportDataEventArgs importDataEventArgs) {
        DynamicObject dataEntity = view.getModel().getDataEntity(true);
        String errorMsg = "";
        // Built with no entry row, this entry stands for the whole shift interval. Its two
        // reference days are checked before validate(), so a missing day gets its own message.
        ShiftEntry shift = new ShiftEntry(view.getModel(), null, ShiftTypeEnum.INTERVAL);
        if (Objects.isNull(shift.getReferenceStartDay())) {
            errorMsg += ResManager.loadKDString("请填写“参照日（开始）”。",
                    "ShiftEntryService_9", "wtc-wtbd-formplugin");
            ShiftEdit.dealImport(importDataEventArgs, errorMsg);
            view.showErrorNotification(errorMsg);
            return false;
        }

        if (Objects.isNull(shift.getReferenceEndDay())) {
            errorMsg += ResManager.loadKDString("请填写“参照日（结束）”。",
                    "ShiftEntryService_10", "wtc-wtbd-formplugin");
            ShiftEdit.dealImport(importDataEventArgs, errorMsg);
            view.showErrorNotification(errorMsg);
            return false;
        }

        // errorMsg is still empty at this point, so it holds only validate()'s text, and an empty
        // result means the interval passed.
        errorMsg += shift.validate();
        if (HRStringUtils.isNotEmpty(errorMsg)) {
            view.showErrorNotification(errorMsg);
            ShiftEdit.dealImport(importDataEventArgs, errorMsg);
            return false;
        }
        // Rest rows are kept even when empty here; validateRest skips them, so the emptiness check
        // below names the missing rest time.
        List<ShiftEntry> restShift = view.getModel().getEntryEntity("restentry")
                .stream().map(e -> new ShiftEntry(view.getModel(), e.getDynamicObject("resttimeid"), ShiftTypeEnum.REST))
                .collect(Collectors.toList());

        // Each stage returns on its first message, so a single call reports only one problem.
        errorMsg += validateRest(restShift, shift);
        if (HRStringUtils.isNotEmpty(errorMsg)) {
            view.showErrorNotification(errorMsg);
            ShiftEdit.dealImport(importDataEventArgs, errorMsg);
            return false;
        }
        if (restShift.stream().anyMatch(ShiftEntry::isEmpty)) {
            errorMsg += ResManager.loadKDString("请填写休息时间。",
                    "ShiftEntryService_2", "wtc-wtbd-formplugin");
            ShiftEdit.dealImport(importDataEventArgs, errorMsg);
            view.showErrorNotification(errorMsg);
            return false;
        }
        if (ShiftEntry.hasRepeat(restShift)) {
            errorMsg += ResManager.loadKDString("休息时段不允许存在交集，请调整。",
                    "ShiftEntryService_3", "wtc-wtbd-formplugin");
            ShiftEdit.dealImport(importDataEventArgs, errorMsg);
            view.showErrorNotification(errorMsg);
            return false;
        }
        // Core-segment rows are validated only for type "C". errorMsg is empty here, so the result
        // is validateWorkShift's own message or empty.
        if ("C".equals(type)) {
            List<ShiftEntry> workEntry = view.getModel().getEntryEntity("workentry")
                    .stream().map(e -> new ShiftEntry(view.getModel(), e, ShiftTypeEnum.WORK)).collect(Collectors.toList());
            errorMsg = validateWorkShift(errorMsg, workEntry, shift);
            if (HRStringUtils.isNotEmpty(errorMsg)) {
                view.showErrorNotification(errorMsg);
                ShiftEdit.dealImport(importDataEventArgs, errorMsg);
                return false;
            }
        }
        boolean isInOt = dataEntity.getBoolean("isinot");
        //校验班内加班
        if (isInOt) {
            // A blank reference day or a negative clock value both count as unfilled. The field's
            // display name is read from the entity metadata to build the prompt.
            String inOtStartDay = dataEntity.getString("refinotstartday");
            int inOtStart = dataEntity.getInt("inotstart");
            if (WTCStringUtils.isEmpty(inOtStartDay)) {
                String localeValue = dataEntity.getDataEntityType().getProperties().get("refinotstartday").getDisplayName().getLocaleValue();
                view.showErrorNotification(ShiftKDString.mustFillTip(localeValue));
                return false;
            } else if (inOtStart < 0) {
                String localeValue = dataEntity.getDataEntityType().getProperties().get("inotstart").getDisplayName().getLocaleValue();
                view.showErrorNotification(ShiftKDString.mustFillTip(localeValue));
                return false;
            }
            int shiftStartSecond = shift.getRefShiftStart();
            // The day code and the clock seconds are turned into the same reference-second scale
            // as getRefShiftStart, so the two can be compared directly.
            int inOtStartSecond = RefDateType.from(inOtStartDay).getAdjustSecond(inOtStart);
            if (inOtStartSecond < shiftStartSecond) {
                view.showErrorNotification(ShiftKDString.shiftInOtStartBeforeShiftStartTip());
                return false;
            }
            // This sorts restShift in place by start time. Only the last element is then checked:
            // the latest-starting rest must end no later than the overtime start.
            restShift.sort(Comparator.comparingInt(ShiftEntry::getRefShiftStart));
            if (!restShift.isEmpty() && restShift.get(restShift.size() - 1).getRefShiftEnd() > inOtStartSecond) {
                view.showErrorNotification(ShiftKDString.shiftInOtStartBeforeLastRestTip());
                return false;
            }
            String refOtEndDay = dataEntity.getString("refinotendday");
            int inOtEnd = dataEntity.getInt("inotend");
            // When the end is missing, it defaults to the shift's end day and shiftend. These
            // values are written back to the model so that generatorShiftEntry reads a complete
            // overtime end.
            if (WTCStringUtils.isEmpty(refOtEndDay) || inOtEnd < 0) {
                refOtEndDay = shift.getReferenceEndDay().getCode();
                inOtEnd = dataEntity.getInt("shiftend");
                view.getModel().setValue("refinotendday", refOtEndDay);
                view.getModel().setValue("inotend", inOtEnd);
            }
            int inOtEndSecond = RefDateType.from(refOtEndDay).getAdjustSecond(inOtEnd);
            // An overtime slot whose start equals its end is rejected along with one that ends
            // before it starts.
            if (inOtStartSecond >= inOtEndSecond) {
                view.showErrorNotification(ShiftKDString.shiftInOtStartAfterShiftEndTip());
                return false;
            }
        }
        return true;
    }

    /**
     * 生成班次明细
     *
     * @param view      当前界面
     * @param type      班次类型
     * @param sortShift 排序后的班次时段
     */
    public static void generatorShiftEntry(IFormView view, String type, LinkedList<ShiftEntry> sortShift) {
        DynamicObject dataEntity = view.getModel().getDataEntity(true);
        boolean isInShiftOt = dataEntity.getBoolean("isinot");
        // 作息时段
        ShiftEntry shift = new ShiftEntry(view.getModel(), null, ShiftTypeEnum.INTERVAL);
        // 休息时段
        List<ShiftEntry> restShift = view.getModel().getEntryEntity("restentry")
                .stream().map(e -> new ShiftEntry(view.getModel(), e.getDynamicObject("resttimeid"), ShiftTypeEnum.REST))
                .filter(e -> !e.isEmpty()).collect(Collectors.toList());

        // 核心时段
        List<ShiftEntry> workShift = view.getModel().getEntryEntity("workentry")
                .stream().map(e -> new ShiftEntry(view.getModel(), e, ShiftTypeEnum.WORK))
                .filter(e -> !e.isEmpty()).collect(Collectors.toList());
        // For type "C", each rest slot removes or splits the core slots it overlaps, so work and
        // rest never share time.
        if ("C".equals(type)) {
            mergeRestAndWork(restShift, workShift);
        }
        // From here workShift holds every explicit slot, rest slots included.
        workShift.addAll(restShift);
        //若设置了班内加班，则将班内加班时段加入班次时段
        if (isInShiftOt) {
            // The overtime slot is built from the same header fields that validateShift checked.
            // mergeRestAndWork then cuts every existing slot around it before the slot itself is
            // added.
            ShiftEntry shiftEntry = new ShiftEntry();
            shiftEntry.setReferenceStartDay(RefDateType.from(dataEntity.getString("refinotstartday")));
            shiftEntry.setReferenceEndDay(RefDateType.from(dataEntity.getString("refinotendday")));
            shiftEntry.setShiftStartAndCheck(dataEntity.getInt("inotstart"));
            shiftEntry.setShiftEndAndCheck(dataEntity.getInt("inotend"));
            shiftEntry.setType(ShiftTypeEnum.OUTWORK);
            List<ShiftEntry> subEntryList = Lists.newArrayList(shiftEntry);
            //根据班内加班时段对已有时段拆分合并
            mergeRestAndWork(subEntryList, workShift);
            workShift.add(shiftEntry);
        }
        //生成班次时间段
        getSortShift(shift, workShift, new ArrayList<>(), sortShift);
        initShiftTable(shift, sortShift, view);
        // Only the earliest and the latest slot carry the clock-in and clock-out flags. An empty
        // result sets neither.
        if (!sortShift.isEmpty()) {
            sortShift.getFirst().setWorkCard(true);
            sortShift.getLast().setOffWorkCard(true);
        }
    }

    /**
     * 校验休息
     *
     * @param restShift 休息时段
     * @param shift     作息时段
     * @return {@link String }
     */
    private static String validateRest(List<ShiftEntry> restShift, ShiftEntry shift) {
        // Empty rows are skipped here and are reported later by validateShift. A rest that touches
        // either boundary also fails: with a shift of 32400–64800, a rest starting at 32400 is
        // rejected.
        for (ShiftEntry rest : restShift) {
            if (rest.isEmpty()) {
                continue;
            }
            //开始时间和结束时间等于上下班也提示
            if (rest.getRefShiftStart() <= shift.getRefShiftStart()) {
                return ResManager.loadKDString("最早休息时点不能早于最早上班时点。",
                        "ShiftEntryService_4", "wtc-wtbd-formplugin");
            }
            if (rest.getRefShiftEnd() >= shift.getRefShiftEnd()) {
                return ResManager.loadKDString("最晚休息时点不能晚于最晚下班时点。",
                        "ShiftEntryService_5", "wtc-wtbd-formplugin");
            }
        }
        return "";
    }

    /**
     * 校验核心时段
     *
     * @param errorMsg  错误消息
     * @param workEntry 核心时段
     * @param shift     作息时段
     * @return {@link String }
     */
    private static String validateWorkShift(String errorMsg, List<ShiftEntry> workEntry, ShiftEntry shift) {
        // The incoming errorMsg is replaced rather than appended to. The "donothing" value from
        // dealWorkDoOperation means every check passed, and in that case errorMsg is returned
        // unchanged.
        if (workEntry.isEmpty()) {
            errorMsg = ResManager.loadKDString("生成失败，班内至少保留一段核心时段。",
                    "ShiftEntryService_6", "wtc-wtbd-formplugin");
            return errorMsg;
        }
        String msg = dealWorkDoOperation(shift, workEntry);
        if (!"donothing".equals(msg)) {
            errorMsg = msg;
        }
        return errorMsg;
    }

    /**
     * Each rest is compared with every work slot. A work slot fully contained in the rest is
     * dropped; otherwise, when getSplitShift returns pieces, those pieces replace the slot.
     * Stepping i back after a removal keeps the loop on the element that shifted into that index.
     * Pieces are added at the end, so they are checked against the same rest later in the pass.
     * Only workShifts is changed.
     */
    private static void mergeRestAndWork(List<ShiftEntry> restShifts, List<ShiftEntry> workShifts) {
        for (ShiftEntry restShift : restShifts) {
            for (int i = 0; i < workShifts.size(); i++) {
                ShiftEntry workShift = workShifts.get(i);
                if (restShift.contain(workShift)) {
                    workShifts.remove(i);
                    i--;
                } else {
                    List<ShiftEntry> splitShift = workShift.getSplitShift(restShift);
                    if (!splitShift.isEmpty()) {
                        workShifts.addAll(splitShift);
                        workShifts.remove(i);
                        i--;
                    }
                }
            }
        }
    }

    /**
     * 获取排序班次
     *
     * @param shift 作息时段
     * @param work  核心时段
     * @param rest  休息时段
     * @param sorts 排序后的班次时段
     */
    private static void getSortShift(ShiftEntry shift, List<ShiftEntry> work, List<ShiftEntry> rest, List<ShiftEntry> sorts) {
        // The work list passed in is extended and sorted in place. A cursor then walks it from the
        // interval start. Example: interval 32400–64800 with one rest 43200–46800 gives an
        // interval copy 32400–43200, then the rest, then an interval copy 46800–64800.
        work.addAll(rest);
        work.sort(Comparator.comparingInt(ShiftEntry::getRefShiftStart));
        int startTime = shift.getRefShiftStart();
        for (ShiftEntry current : work) {
            // A gap before the next slot becomes a clone of the interval. Its start day comes from
            // the cursor seconds, and its end takes the slot's raw start and start day.
            if (startTime < current.getRefShiftStart()) {
                ShiftEntry copy = shift.clone();
                copy.setShiftStartAndCheck(startTime)
                        .setReferenceStartDay(RefDateType.fromBySeconds(startTime))
                        .setShiftEndAndCheck(current.getShiftStart())
                        .setReferenceEndDay(current.getReferenceStartDay());
                sorts.add(copy);
            }
            sorts.add(current);
            // The cursor always moves to the end of the current slot, even when that end is
            // earlier than where the cursor was.
            startTime = current.getRefShiftEnd();
        }
        // Any time left after the last slot is filled up to the interval's own end time and end
        // day.
        if (startTime < shift.getRefShiftEnd()) {
            ShiftEntry copy = shift.clone();
            copy.setShiftStartAndCheck(startTime)
                    .setReferenceStartDay(RefDateType.fromBySeconds(startTime))
                    .setShiftEndAndCheck(shift.getShiftEnd())
                    .setReferenceEndDay(shift.getReferenceEndDay());
            sorts.add(copy);
        }
    }

    /**
     * 初始化班次表
     *
     * @param shift     作息时段
     * @param sortShift 排序后的班次时段
     * @param view      当前界面
     */
    private static void initShiftTable(ShiftEntry shift, List<ShiftEntry> sortShift, IFormView view) {
        // Counts runs of non-rest slots separated by rest slots. Example: [interval, rest,
        // interval] gives 2, and [rest, work, work] gives 1. The standard-time labels are
        // refreshed first.
        setStandardTime(shift, view);
        int count = 0;
        boolean isShift = false;
        for (int i = 0; i < sortShift.size(); i++) {
            ShiftTypeEnum typeEnum = sortShift.get(i).getTypeEnum();
            if (i == 0 && ShiftTypeEnum.REST != typeEnum) {
                isShift = true;
                count++;
            } else if (!isShift && ShiftTypeEnum.REST != typeEnum) {
                isShift = true;
                count++;
            } else if (ShiftTypeEnum.REST == typeEnum) {
                isShift = false;
            }
        }
        view.getModel().setValue("workingsections", count);
        view.updateView("workingsections");
    }

    /**
     * 设置标准时间
     *
     * @param shift 作息时段
     * @param view  当前界面
     */
    public static void setStandardTime(ShiftEntry shift, IFormView view) {
        // Standard time is the interval span minus the summed durations of every rest row, with no
        // empty rows filtered out. Example: 32400 to 64800 with 3600 seconds of rest gives 28800
        // seconds, formatted as "hhmm".
        DynamicObjectCollection restentry = Optional.of(view.getModel().getEntryEntity("restentry")).orElseGet(DynamicObjectCollection::new);
        int restTime = restentry.stream()
                .map(e -> new ShiftEntry(view.getModel(), e.getDynamicObject("resttimeid"), ShiftTypeEnum.REST))
                .map(ShiftEntry::getTime)
                .reduce(Integer::sum).orElse(0);
        Label standardtime = view.getControl("standardtime");
        standardtime.setText(WTCDateUtils.secondToTime(shift.getRefShiftEnd() - shift.getRefShiftStart() - restTime, "hhmm"));
        view.updateView("standardtime");
        DynamicObject dataEntity = view.getModel().getDataEntity();
        String refInOtStartDay = dataEntity.getString("refinotstartday");
        int inOtStart = dataEntity.getInt("inotstart");
        // The no-overtime standard time runs from the shift start to the overtime start, minus
        // rest. An unrecognised day code falls back to TODAY.
        if (WTCStringUtils.isNotEmpty(refInOtStartDay) && inOtStart >= 0) {
            RefDateType from = RefDateType.from(refInOtStartDay);
            from = Objects.isNull(from) ? RefDateType.TODAY : from;
            int shiftOtStart = from.getAdjustSecond(inOtStart);
            Label noOtstandardtime = view.getControl("nootstandardtime");
            noOtstandardtime.setText(WTCDateUtils.secondToTime(shiftOtStart - shift.getRefShiftStart() - restTime, "hhmm"));
        }
    }

    /**
     * 校验核心时段
     *
     * @param shift    作息时段
     * @param workList 核心时段
     * @return 错误信息，校验通过时为 donothing
     */
    public static String dealWorkDoOperation(ShiftEntry shift, List<ShiftEntry> workList) {
        // An empty row reports its first missing field in a fixed order: start, end, start day,
        // end day. Each row must then have a valid duration and lie inside the interval. The
        // overlap check across rows runs only after every row passes, and "donothing" marks
        // success.
        for (ShiftEntry work : workList) {
            if (work.isEmpty()) {
                if (work.getShiftStart() == -1) {
                    return ResManager.loadKDString("请填写“核心开始时点”。",
                            "ShiftEntryService_7", "wtc-wtbd-formplugin");
                }
                if (work.getShiftEnd() == -1) {
                    return ResManager.loadKDString("请填写“核心结束时点”。",
                            "ShiftEntryService_8", "wtc-wtbd-formplugin");
                }
                if (work.getReferenceStartDay() == null) {
                    return ResManager.loadKDString("请填写“参照日（开始）”。",
                            "ShiftEntryService_9", "wtc-wtbd-formplugin");
                }
                if (work.getReferenceEndDay() == null) {
                    return ResManager.loadKDString("请填写“参照日（结束）”。",
                            "ShiftEntryService_10", "wtc-wtbd-formplugin");
                }
            }
            if (work.checkTimeDuration()) {
                return ResManager.loadKDString("核心开始时点不能晚于核心结束时点，请调整。",
                        "ShiftEdit_8", "wtc-wtbd-formplugin");
            }
            if (shift.getRefShiftStart() > work.getRefShiftStart()) {
                return ResManager.loadKDString("核心开始时点不能早于上班开始时点，请调整。",
                        "ShiftEdit_9", "wtc-wtbd-formplugin");
            }
            if (shift.getRefShiftEnd() < work.getRefShiftEnd()) {
                return ResManager.loadKDString("核心结束时点不能晚于下班结束时点，请调整。",
                        "ShiftEdit_10", "wtc-wtbd-formplugin");
            }
        }
        if (ShiftEntry.hasRepeat(workList)) {
            return ResManager.loadKDString("核心时段不允许重叠，请调整。",
                    "ShiftEntryService_13", "wtc-wtbd-formplugin");
        }
        return "donothing";
    }
}
