/*
 * Backs the work schedule edit form. It validates the generation conditions, generates day entries
 * through WorkScheduleHelper, and keeps the newest result as JSON in the page cache under
 * "cache_wtbd_workscheduleentry" rather than directly in the entry grid. Preview ("gen"), changes
 * to the generation fields, and shift picks all go through doGen. In new mode doGen rebuilds that
 * cache from a fresh result; in edit mode it merges the fresh result into the grid rows, then lays
 * cached manual shift edits on top. The "wscalendar" control shows one month at a time, and the
 * cells picked there drive the shift picker. Only save-type operations copy the cache into the
 * "wtbd_workscheduleentry" grid and then drop it.
 */
package kd.wtc.wtbd.fromplugin.web.workschedule;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.ai.util.JsonUtil;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbd.business.workschedule.WorkScheduleHelper;
import kd.wtc.wtbd.business.workschedule.WorkScheduleViewService;
import kd.wtc.wtbd.common.entity.workschedule.TableSelectedIndexes;
import kd.wtc.wtbd.common.entity.workschedule.WorkScheduleEntryGenParam;
import kd.wtc.wtbd.common.entity.workschedule.WorkScheduleNewEntry;
import kd.wtc.wtbd.common.entity.workschedule.WorkScheduleNewEntryVo;
import kd.wtc.wtbd.common.entity.workschedule.WorkScheduleVo;
import kd.wtc.wtbd.fromplugin.util.WorkScheduleFormHelper;
import kd.wtc.wtbs.business.workschedule.datetypeadj.DateTypeAdjService;
import kd.wtc.wtbs.common.model.workschdule.datetypeadj.DateTypeAdj;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * <p>
 * 简介：日程维护编辑界面插件
 * 使用：编辑、增加等页面
 */
public class WorkScheduleEdit extends HRDataBaseEdit {
    private static final Log logger = LogFactory.getLog(WorkScheduleEdit.class);
    /**
     * Page cache key for a JSON set of ShiftEditInfo, one per date string, holding manual shift
     * choices that doGen re-applies after every regeneration.
     */
    private static final String CACHE_SHIFT_EDIT_INFO = "CACHE_SHIFT_EDIT_INFO";
    /**
     * Pattern used to compare dates by year and month only, both for the calendar title and for
     * picking one month's entries.
     */
    private static final String DATE_PATTERN_YYYYMM = "yyyy-MM";

    /**
     * True only when the form was opened with ADDNEW status; doGen then replaces the cache with
     * the fresh result instead of merging it with the rows already in the grid.
     */
    private boolean isNewMode() {
        return OperationStatus.ADDNEW == this.getView().getFormShowParameter().getStatus();
    }

    /**
     * Used only to decide whether the "editgencondition" button is visible.
     */
    private boolean isEditMode() {
        return OperationStatus.EDIT.equals(this.getView().getFormShowParameter().getStatus());
    }

    /**
     * Marks the form for a permission check against the "wtp" app before it opens.
     */
    @Override
    public void preOpenForm(final PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        // 按 wtp 应用进行权限校验
        evt.getFormShowParameter().setCustomParam("checkRightAppId", "wtp");
    }

    /**
     * When a required field gets a value, its red "cannot be empty" tip is cleared. The three date
     * fields then rerun the order and length checks. A change to showmonth redraws the calendar.
     * Last, the shift validation in validateShiftDatesOnPropertyChanged runs, which acts only for
     * the five generation inputs.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        String key = propertyChangedArgs.getProperty().getName();
        switch (key) {
            case "timezoneid":
                if (this.isExistTimeZone()) {
                    this.closeFieldNullErrorTip("timezoneid");
                }
                break;
            case "shiftmode":
                if (this.isExistShiftMode()) {
                    this.closeFieldNullErrorTip("shiftmode");
                }
                break;
            case "calendarmodel":
                if (this.isExistCalendarModel()) {
                    this.closeFieldNullErrorTip("calendarmodel");
                }
                break;
            case "basedate":
            case "genstarttime":
            case "genendtime":
                // All three date tips are rechecked whichever date changed, so filling the last
                // missing date also clears the tips of dates filled earlier.
                if (this.isExistBaseDate()) {
                    this.closeFieldNullErrorTip("basedate");
                }
                if (this.isExistGenStartDate()) {
                    this.closeFieldNullErrorTip("genstarttime");
                }
                if (this.isExistGenEndDate()) {
                    this.closeFieldNullErrorTip("genendtime");
                }

                // Passing true makes a missing date count as valid, so a half-filled form raises
                // no error. A base-date failure returns early, so at most one date error is shown
                // per change.
                if (!this.isLegalBaseDateAndGenStartTime(true)) {
                    return;
                }
                // Its result is ignored here, because the check only needs to show its own
                // notification.
                this.isLegalGenScope(true);
                break;
            case "showmonth":
                // 换月展示
                this.cusCtrlShowPage("set");
                break;
            default:
                break;
        }

        // 校验班次日期
        this.validateShiftDatesOnPropertyChanged(key);
    }

    // 判断当前生成日期是否和已生成日期相连，已生成开始日期、已生成结束日期同时为null时直接通过
    private boolean isContinuousGenDate() {
        // Passes when neither stored bound is set, which is the case for a schedule that has never
        // been generated.
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Date floorGenDate = dataEntity.getDate("floorgendate");
        Date ceilingGenDate = dataEntity.getDate("ceilinggendate");

        // Both stored bounds are widened by one day so that a range merely adjacent to them still
        // passes. Example: stored days 10~20 widen to 9~21. A new range 21~25 has start 21, not
        // after 21, so it passes; 22~25 fails.
        if (floorGenDate != null || ceilingGenDate != null) {
            // floor、ceilling需要扩大一天（前者减、后者加），这样如果和当前生成的开始、结束日期相等的话能走通校验
            floorGenDate = WTCDateUtils.getZeroDate(floorGenDate);
            floorGenDate = HRDateTimeUtils.addDay(floorGenDate, -1);
            ceilingGenDate = WTCDateUtils.getZeroDate(ceilingGenDate);
            ceilingGenDate = HRDateTimeUtils.addDay(ceilingGenDate, 1);
            // The new bounds are also truncated to midnight, so time-of-day parts cannot make an
            // adjacent day look one day apart.
            Date genStartTime = WTCDateUtils.getZeroDate(dataEntity.getDate("genstarttime"));
            Date genEndTime = WTCDateUtils.getZeroDate(dataEntity.getDate("genendtime"));

            // The message shows the stored range as saved, not the widened one.
            if (genEndTime.getTime() < floorGenDate.getTime() || genStartTime.getTime() > ceilingGenDate.getTime()) {
                // 生成开始时间 <= 已生成结束时间+1 && 生成结束时间 >= 已生成开始时间-1
                this.getView().showErrorNotification(
                        String.format(ResManager.loadKDString("生成开始/结束日期区间与当前日程（%1$s~%2$s）需要连续，请重新选择日期范围。", "WorkScheduleEdit_0", "wtc-wtbd-formplugin", new Object[0]),
                                WTCInteDateUtil.formatDateBySysTzAndUserFmt(dataEntity.getDate("floorgendate")), WTCInteDateUtil.formatDateBySysTzAndUserFmt(dataEntity.getDate("ceilinggendate"))));
                return false;
            }
        }
        return true;
    }

    /**
     * Returns isValidIfLackDate when either date is missing, so the caller decides whether
     * incomplete input passes. Equal dates pass; only a base date strictly after the start date
     * fails.
     */
    private boolean isLegalBaseDateAndGenStartTime(boolean isValidIfLackDate) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Date baseDate = dataEntity.getDate("basedate");
        Date genStartTime = dataEntity.getDate("genstarttime");
        if (baseDate == null || genStartTime == null) {
            return isValidIfLackDate;
        }

        if (baseDate.getTime() > genStartTime.getTime()) {
            this.getView().showErrorNotification(ResManager.loadKDString("生成开始日期不能早于基准日期。", "WorkScheduleEdit_1", "wtc-wtbd-formplugin", new Object[0]));
            return false;
        }
        return true;
    }

    /**
     * Fails when start is after end, but equal dates pass. It then checks the length of the range
     * the schedule would cover after this generation against the configured limit. Like the
     * date-order check, it returns isValidIfLackDate when a date is missing.
     */
    private boolean isLegalGenScope(boolean isValidIfLackDate) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Date genStartTime = dataEntity.getDate("genstarttime");
        Date genEndTime = dataEntity.getDate("genendtime");
        if (genStartTime == null || genEndTime == null) {
            return isValidIfLackDate;
        }

        if (genStartTime.getTime() > genEndTime.getTime()) {
            this.getView().showErrorNotification(ResManager.loadKDString("生成结束日期不能早于生成开始日期。", "WorkScheduleEdit_2", "wtc-wtbd-formplugin", new Object[0]));
            return false;
        }

        // limit the length for max
        int workSchLengthLimit = WorkScheduleHelper.getWorkSchLengthLimit();
        Date floorGenDate = dataEntity.getDate("floorgendate");
        Date ceilGenDate = dataEntity.getDate("ceilinggendate");

        // The checked range is the union of the stored range and the new one. Example: stored
        // 10~20 and new 25~30 give 10~30, so a short new range can still fail if it stretches the
        // whole schedule too far.
        floorGenDate = (null == floorGenDate ? genStartTime : WTCDateUtils.getMinDate(floorGenDate, genStartTime));
        ceilGenDate = (null == ceilGenDate ? genEndTime : WTCDateUtils.getMaxDate(ceilGenDate, genEndTime));

        // A true result from validateMaxRange counts as failure; it is given the view so that it
        // can report the problem itself.
        if (WorkScheduleViewService.getInstance().validateMaxRange(dataEntity, workSchLengthLimit, floorGenDate, ceilGenDate, this.getView())) {
            return false;
        }
        return true;

    }

    private boolean isExistTimeZone() {
        return this.getModel().getDataEntity().getDynamicObject("timezoneid") != null;
    }

    private boolean isExistShiftMode() {
        return this.getModel().getDataEntity().getDynamicObject("shiftmode") != null;
    }

    private boolean isExistCalendarModel() {
        return this.getModel().getDataEntity().getDynamicObject("calendarmodel") != null;
    }

    private boolean isExistBaseDate() {
        return this.getModel().getDataEntity().getDate("basedate") != null;
    }

    private boolean isExistGenStartDate() {
        return this.getModel().getDataEntity().getDate("genstarttime") != null;
    }

    private boolean isExistGenEndDate() {
        return this.getModel().getDataEntity().getDate("genendtime") != null;
    }

    /**
     * Collects a label and a field key for each missing required input, in fixed order, and joins
     * the labels with the Chinese enumeration comma. With printTips true, the preview path, only a
     * "fill in then preview again" tip is shown. With false, the save path, each missing field
     * also gets a red field tip. Only when all six inputs are present are the order, length and
     * continuity checks run.
     */
    private boolean isLegalGenCondition(boolean printTips) {
        boolean isLegal = true;
        // Sized for the six required fields checked below.
        List<String> list = new ArrayList<>(6);
        List<String> keyList = new ArrayList<>(6);

        if (!this.isExistTimeZone()) {
            list.add(ResManager.loadKDString("“地区/时区”", "WorkScheduleEdit_4", "wtc-wtbd-formplugin", new Object[0]));
            keyList.add("timezoneid");
            isLegal = false;
        }
        if (!this.isExistShiftMode()) {
            list.add(ResManager.loadKDString("“轮班规则”", "WorkScheduleEdit_5", "wtc-wtbd-formplugin", new Object[0]));
            keyList.add("shiftmode");
            isLegal = false;
        }
        if (!this.isExistCalendarModel()) {
            list.add(ResManager.loadKDString("“日历生成规则”", "WorkScheduleEdit_6", "wtc-wtbd-formplugin", new Object[0]));
            keyList.add("calendarmodel");
            isLegal = false;
        }
        if (!this.isExistBaseDate()) {
            list.add(ResManager.loadKDString("“基准日期”", "WorkScheduleEdit_7", "wtc-wtbd-formplugin", new Object[0]));
            keyList.add("basedate");
            isLegal = false;
        }
        if (!this.isExistGenStartDate()) {
            list.add(ResManager.loadKDString("“生成开始日期”", "WorkScheduleEdit_8", "wtc-wtbd-formplugin", new Object[0]));
            keyList.add("genstarttime");
            isLegal = false;
        }
        if (!this.isExistGenEndDate()) {
            list.add(ResManager.loadKDString("“生成结束日期”", "WorkScheduleEdit_9", "wtc-wtbd-formplugin", new Object[0]));
            keyList.add("genendtime");
            isLegal = false;
        }

        if (!isLegal) {
            String join = String.join("、", list);
            if (printTips) {
                this.getView().showTipNotification(ResManager.loadKDString("请填写%s后，再次点击预览按钮。", "WorkScheduleEdit_10", "wtc-wtbd-formplugin", join));
            } else {
                this.openFieldNullErrorTip(keyList);
                this.getView().showTipNotification(ResManager.loadKDString("请按要求填写%s。", "WorkScheduleEdit_11", "wtc-wtbd-formplugin", join));
            }
            return false;
        }
        // && stops at the first failing check, so at most one of these three notifications
        // appears. Missing dates were already ruled out above, so the false fallback is never
        // reached here.
        return this.isLegalBaseDateAndGenStartTime(false) && this.isLegalGenScope(false) && this.isContinuousGenDate();
    }

    /**
     * addduty needs a cached preview and at least one selected calendar cell, or it is cancelled.
     * Save-type operations go through beforeSaveOp. For gen, all the work happens here, before the
     * framework runs the operation.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        switch (operateKey) {
            case "addduty":
                // 校验是否做过预览生成
                String workSchEntry = this.getPageCache().get("cache_wtbd_workscheduleentry");
                if (HRStringUtils.isEmpty(workSchEntry)) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先预览再生成日程表。", "WorkScheduleEdit_12", "wtc-wtbd-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }

                // 校验是否选中日期
                String haveSelect = getPageCache().get("ws_selected_cells_data");
                if (StringUtils.isBlank(haveSelect)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("请选择日期。", "WorkScheduleEdit_13", "wtc-wtbd-formplugin", new Object[0]));
                    args.setCancel(true);
                }
                break;
            case "save":
            case "submit":
            case "submitandaudit":
                this.beforeSaveOp(args);
                break;
            case "gen":
                // 校验生成条件是否合法
                if (this.isLegalGenCondition(true)) {
                    // 执行生成
                    this.doGen();
                    // 更新起始、终止时间
                    this.updatePreviewFloorGenDateAndCeilingGenDate();
                    // 初始化展示时间
                    this.initShowMonthAfterGen();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The order matters. The data is regenerated into the cache, the stored range is set from it,
     * and the cached rows are validated. Only then is the cache copied into the grid and dropped.
     * A cancelled save therefore leaves the grid untouched and the regenerated data still cached.
     */
    private void beforeSaveOp(BeforeDoOperationEventArgs args) {
        // 校验生成条件是否合法
        if (!this.isLegalGenCondition(false)) {
            args.setCancel(true);
            return;
        }
        // 执行生成
        this.doGen();
        // 更新起始、终止时间
        this.updateFloorGenDateAndCeilingGenDate();

        // 校验班次时间是否生效、是否重叠
        List<WorkScheduleNewEntryVo> voList = WorkScheduleFormHelper.batchConvert2VoList(getNewestEffectStaticObjectEntry());
        if (!this.validateShiftDates(voList)) {
            args.setCancel(true);
            return;
        }
        if (!this.validateShiftOverlap(voList)) {
            args.setCancel(true);
            return;
        }

        // 把缓存中的最新日程数据同步到页面分录
        this.synchronizeNewestEntryToPage();
        // 同步后清除缓存的最新日程数据
        this.getPageCache().remove("cache_wtbd_workscheduleentry");
        // 校验实体是否为空
        if (this.getPageEntryStaticObjectEntry().isEmpty()) {
            args.setCancel(true);
            this.getView().showErrorNotification(ResManager.loadKDString("请生成数据。", "WorkScheduleEdit_14", "wtc-wtbd-formplugin", new Object[0]));
        }
    }

    /**
     * In new mode the cache becomes the fresh result, with date types adjusted. In edit mode the
     * cache is first reset to the grid rows, so earlier unsaved previews are discarded; then the
     * fresh result is merged. genWorkSchedule returns an empty list when the conditions fail. New
     * mode then empties the cache, while edit mode keeps the grid rows.
     */
    private void doGen() {
        // 执行日程生成
        List<WorkScheduleNewEntry> newEntries = this.genWorkSchedule();

        if (this.isNewMode()) {
            // new
            this.clearAndResetEntryEntity(newEntries, true);
        } else {
            // edit
            List<WorkScheduleNewEntry> lastStoreStaticObjectEntry = this.getLastStoreStaticObjectEntry();
            this.clearAndResetEntryEntity(lastStoreStaticObjectEntry, false);
            // append entry run
            DynamicObject dataEntity = this.getModel().getDataEntity();
            String appendMode = dataEntity.getString("appendmode");
            // "B" is set by the condition dialog when "coverexist" is false and adds only dates
            // that are missing. Any other value goes through the replacing merge.
            if ("B".equals(appendMode)) {
                // 日期不存在时补入
                this.appendNotExistEntryEntity(newEntries);
            } else if ("C".equals(appendMode)) {
                // 保留修改过日期类型、班次时间对象后直接重写
                this.appendAndReplaceEntryEntity(newEntries);
            } else {
                // 保留修改过日期类型、班次时间对象后直接重写
                this.appendAndReplaceEntryEntity(newEntries);
            }
        }

        // 把人工修改过的班次信息覆盖到生成结果上
        this.attachShiftEditInfo2EntryEntity();
    }

    /**
     * Each cached edit is matched to the entry with the same date string. Matched entries take the
     * edited shift and modifier fields, and only those entries get their date type adjusted again.
     * Skip is false there because these are exactly the edited dates. Edits for dates outside the
     * entries change nothing but stay cached.
     */
    private void attachShiftEditInfo2EntryEntity() {
        Set<ShiftEditInfo> newestShiftEditInfo = this.getNewestShiftEditInfo();
        if (newestShiftEditInfo.isEmpty()) {
            return;
        }
        Map<String, ShiftEditInfo> changeMap = new HashMap<>(newestShiftEditInfo.size());
        for (ShiftEditInfo shiftEditInfo : newestShiftEditInfo) {
            changeMap.put(shiftEditInfo.getDateStr(), shiftEditInfo);
        }
        List<WorkScheduleNewEntry> needAdjDateTypeEntries = Lists.newLinkedList();
        // The list is a freshly deserialised copy, so the changes below persist only through the
        // write-back at the end.
        List<WorkScheduleNewEntry> newestEffectStaticObjectEntry = this.getNewestEffectStaticObjectEntry();
        for (WorkScheduleNewEntry entry : newestEffectStaticObjectEntry) {
            String workDateStr = entry.getWorkDateStr();
            ShiftEditInfo shiftEditInfo = changeMap.get(workDateStr);
            if (shiftEditInfo == null) {
                continue;
            }
            entry.setShiftId(shiftEditInfo.getShiftId());
            entry.setEmodifierid(shiftEditInfo.getEmodifierid());
            entry.setEmodifiername(shiftEditInfo.getEmodifiername());
            entry.setEmodifytime(shiftEditInfo.getEmodifytime());
            needAdjDateTypeEntries.add(entry);
        }

        // 重新调整班次修改涉及的日期类型
        this.adjustDateType(needAdjDateTypeEntries, false);
        this.setNewestEffectStaticObjectEntry(newestEffectStaticObjectEntry);
    }

    /* *
     *  @Description:  预览之生成后初始化当前展示标记月份
     *  @return void
     */
    private void initShowMonthAfterGen() {
        // Works on the preview range, or the stored range when no preview was made. The shown
        // month is kept and only redrawn when it overlaps that range; otherwise it moves to the
        // range start. Example: range from month 3 to month 4 and showmonth in month 5 gives month
        // 3. With no range, showmonth is cleared.
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Date floorGenDate = this.getExactFloorGenDate();
        Date ceilingGenDate = this.getExactCeilingGenDate();

        Date showMonth = dataEntity.getDate("showmonth");
        if (floorGenDate != null && ceilingGenDate != null) {
            if (showMonth == null) {
                // 以最新日历起始时间中的月份为展示月份
                this.setShowMonth(floorGenDate);
                return;
            }

            Date monthStartDayZeroTime = getMonthStartDayZeroTime(showMonth);
            Date monthEndDayLastTime = getMonthEndDayLastTime(showMonth);
            if (!(WTCDateUtils.getZeroDate(floorGenDate).getTime() <= monthEndDayLastTime.getTime() && WTCDateUtils.getDayLastDate(ceilingGenDate).getTime() >=
                    monthStartDayZeroTime.getTime())) {
                // 生成范围与当前展示月无交集时，置为当前生成的开始时间
                this.setShowMonth(floorGenDate);
            } else {
                this.cusCtrlShowPage("set");
            }
            return;
        }
        this.setShowMonth(null);
    }

    /**
     * Takes the first and last cached entries as the range, relying on the list being in date
     * order, which both clearAndResetEntryEntity and doAppendEntryEntity restore by sorting. An
     * empty list leaves the stored fields as they were.
     */
    private void updateFloorGenDateAndCeilingGenDate() {
        List<WorkScheduleNewEntry> list = this.getNewestEffectStaticObjectEntry();
        if (list.isEmpty()) {
            return;
        }

        Date floorGenDate = list.get(0).getWorkDate();
        Date ceilingGenDate = list.get(list.size() - 1).getWorkDate();
        this.getModel().setValue("floorgendate", floorGenDate);
        this.getModel().setValue("ceilinggendate", ceilingGenDate);
        // The calendar rule's sourcevid is recorded alongside the range it produced.
        this.getModel().setValue("calendarmodelfid", this.getModel().getDataEntity().getLong("calendarmodel.sourcevid"));
        this.showYearMonthDayRangeLabelIfNecessary();
    }

    /**
     * Writes only the preview fields, which getExactFloorGenDate and getExactCeilingGenDate
     * prefer. The calendar and label follow the preview, while the persisted range changes only on
     * save.
     */
    private void updatePreviewFloorGenDateAndCeilingGenDate() {
        List<WorkScheduleNewEntry> list = this.getNewestEffectStaticObjectEntry();
        if (list.isEmpty()) {
            return;
        }

        Date floorGenDate = list.get(0).getWorkDate();
        Date ceilingGenDate = list.get(list.size() - 1).getWorkDate();
        this.getModel().setValue("previewfloorgendate", floorGenDate);
        this.getModel().setValue("previewceilinggendate", ceilingGenDate);
        this.showYearMonthDayRangeLabelIfNecessary();
    }

    /**
     * Replaces the cached list outright and sorts it by date string. doGen passes true only in new
     * mode; in edit mode the list is the grid rows, whose date types are already set.
     */
    private void clearAndResetEntryEntity(List<WorkScheduleNewEntry> newEntries, boolean isAdjDateType) {
        List<WorkScheduleNewEntry> newestEffectRows = this.getNewestEffectStaticObjectEntry();
        newestEffectRows.clear();
        newestEffectRows.addAll(newEntries);
        newestEffectRows.sort(Comparator.comparing(WorkScheduleNewEntry::getWorkDateStr));
        if (isAdjDateType) {
            this.adjustDateType(newestEffectRows, true);
        }
        this.setNewestEffectStaticObjectEntry(newestEffectRows);
    }

    private void appendAndReplaceEntryEntity(List<WorkScheduleNewEntry> newEntries) {
        this.doAppendEntryEntity(newEntries, true);
    }

    private void appendNotExistEntryEntity(List<WorkScheduleNewEntry> newEntries) {
        this.doAppendEntryEntity(newEntries, false);
    }

    /**
     * Merges newEntries into the cached list. An empty cache takes newEntries as they are, with no
     * date-type adjustment and no sort. Both merge modes adjust the date types of the rows they
     * bring in or refresh, skipping dates that have manual shift edits. The list is then re-sorted
     * and written back.
     */
    private void doAppendEntryEntity(List<WorkScheduleNewEntry> newEntries, boolean replaceExistEntry) {
        List<WorkScheduleNewEntry> newestEffectRows = this.getNewestEffectStaticObjectEntry();
        if (newestEffectRows.isEmpty()) {
            newestEffectRows.addAll(newEntries);
            this.setNewestEffectStaticObjectEntry(newestEffectRows);
            return;
        }

        List<WorkScheduleNewEntry> needAdjWorkScheduleEntries = Lists.newLinkedList();
        if (replaceExistEntry) {
            // 日期存在时替换
            Map<String, WorkScheduleNewEntry> helpMap = newEntries.stream().collect(Collectors.toMap(WorkScheduleNewEntry::getWorkDateStr, entry -> entry));
            // 删除不符合条件的行数据、保留符合条件的行数据，并移除helpMap已用于新行数据的数据
            newestEffectRows.removeIf(next -> {
                String workDateStr = next.getWorkDateStr();
                WorkScheduleNewEntry workScheduleNewEntry = helpMap.get(workDateStr);
                if (workScheduleNewEntry != null) {
                    // 保留修改过班次时间对象的数据
                    if (next.getEmodifierid() != 0L) {
                        next.setHolidayId(workScheduleNewEntry.getHolidayId());
                        next.setDatePropertyId(workScheduleNewEntry.getDatePropertyId());
                        next.setDateTypeId(workScheduleNewEntry.getDateTypeId());
                        next.setOriDatePropertyId(workScheduleNewEntry.getOriDatePropertyId());
                        next.setOriDateTypeId(workScheduleNewEntry.getOriDateTypeId());
                        needAdjWorkScheduleEntries.add(next);
                        helpMap.remove(workDateStr);
                        return false;
                    }
                    // 删除新行列表中日期相同的旧行
                    return true;
                }
                return false;
            });
            // The values left in helpMap are the new rows still to add, in no particular order;
            // the sort at the end restores date order.
            newEntries = new ArrayList<>(helpMap.values());
            needAdjWorkScheduleEntries.addAll(newEntries);
        } else {
            // 日期存在不加入
            Set<String> workDateStrSet = newestEffectRows.stream().map(WorkScheduleNewEntry::getWorkDateStr).collect(Collectors.toSet());
            // Keep mode: a new entry is dropped when its date already exists, so existing rows are
            // never overwritten.
            newEntries.removeIf(next -> workDateStrSet.contains(next.getWorkDateStr()));
            needAdjWorkScheduleEntries.addAll(newEntries);
        }
        adjustDateType(needAdjWorkScheduleEntries, true);

        newestEffectRows.addAll(newEntries);
        newestEffectRows.sort(Comparator.comparing(WorkScheduleNewEntry::getWorkDateStr));
        this.setNewestEffectStaticObjectEntry(newestEffectRows);
    }

    /**
     * Replaces every grid row with the cached list, wrapped in beginInit and endInit. With no
     * cache the grid is left as is. A parse failure is logged and turned into a KDBizException.
     */
    private void synchronizeNewestEntryToPage() {
        String totalEntryJsonStr = this.getPageCache().get("cache_wtbd_workscheduleentry");
        if (HRStringUtils.isEmpty(totalEntryJsonStr)) {
            return;
        }
        try {
            List<WorkScheduleNewEntry> totalEntry = HRJSONUtils.cast(totalEntryJsonStr, List.class, new Class[]{WorkScheduleNewEntry.class});
            AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
            model.deleteEntryData("wtbd_workscheduleentry");
            model.beginInit();
            model.batchCreateNewEntryRow("wtbd_workscheduleentry", batchCreateNewEntryRow(totalEntry));
            model.endInit();
        } catch (IOException e) {
            logger.error(e);
            throw new KDBizException(e, new ErrorCode("", "IO error"), new Object[0]);
        }
    }

    /**
     * Removes later entries that repeat an earlier date string, keeping the first one, and then
     * stores the list as JSON. The caller's list is shortened in place. A serialisation failure
     * becomes a KDBizException.
     */
    private void setNewestEffectStaticObjectEntry(List<WorkScheduleNewEntry> newestEntries) {
        try {
            Set<String> dateSets = Sets.newHashSetWithExpectedSize(newestEntries.size());
            Iterator<WorkScheduleNewEntry> iterator = newestEntries.iterator();
            while (iterator.hasNext()) {
                WorkScheduleNewEntry next = iterator.next();
                if (dateSets.contains(next.getWorkDateStr())) {
                    iterator.remove();
                } else {
                    dateSets.add(next.getWorkDateStr());
                }
            }
            String totalEntryJsonStr = HRJSONUtils.toString(newestEntries);
            getPageCache().put("cache_wtbd_workscheduleentry", totalEntryJsonStr);
        } catch (IOException e) {
            logger.error(e);
            String msg = ResManager.loadKDString("类型转换失败。", "WorkScheduleEdit_21", "wtc-wtbd-formplugin", new Object[0]);
            throw new KDBizException(e, new ErrorCode("", msg), new Object[0]);
        }
    }

    /**
     * Each call returns a newly deserialised list, so edits to it reach the cache only through
     * setNewestEffectStaticObjectEntry. A cache that cannot be parsed is removed before the
     * exception is thrown, so the next call rebuilds it from the grid.
     */
    private List<WorkScheduleNewEntry> getNewestEffectStaticObjectEntry() {
        String totalEntryJsonStr = this.getPageCache().get("cache_wtbd_workscheduleentry");
        if (totalEntryJsonStr != null) {
            try {
                return HRJSONUtils.cast(totalEntryJsonStr, List.class, new Class[]{WorkScheduleNewEntry.class});
            } catch (IOException e) {
                this.getPageCache().remove("cache_wtbd_workscheduleentry");
                logger.error(e);
                String msg = ResManager.loadKDString("类型转换失败。", "WorkScheduleEdit_21", "wtc-wtbd-formplugin", new Object[0]);
                throw new KDBizException(e, new ErrorCode("", msg), new Object[0]);
            }
        }

        // 缓存为空时从页面分录取数并写入缓存
        List<WorkScheduleNewEntry> result = getLastStoreStaticObjectEntry();
        try {
            totalEntryJsonStr = HRJSONUtils.toString(result);
            getPageCache().put("cache_wtbd_workscheduleentry", totalEntryJsonStr);
            return result;
        } catch (IOException e) {
            logger.error(e);
            String msg = ResManager.loadKDString("类型转换失败。", "WorkScheduleEdit_21", "wtc-wtbd-formplugin", new Object[0]);
            throw new KDBizException(e, new ErrorCode("", msg), new Object[0]);
        }
    }

    /**
     * Rows with no workdate are skipped; every other grid column is copied one-to-one into the
     * entry object.
     */
    private List<WorkScheduleNewEntry> getPageEntryStaticObjectEntry() {
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("wtbd_workscheduleentry");
        return entryEntity.stream().filter(row -> row.getDate("workdate") != null).map(row -> {
            WorkScheduleNewEntry entry = new WorkScheduleNewEntry();
            entry.setWorkDate(row.getDate("workdate"));
            entry.setDateTypeId(row.getLong("datetype"));
            entry.setDatePropertyId(row.getLong("datepropertyid"));
            entry.setOriDateTypeId(row.getLong("oridatetype"));
            entry.setOriDatePropertyId(row.getLong("oridatepropertyid"));
            entry.setEtimezoneid(row.getLong("etimezoneid"));
            entry.setShiftId(row.getLong("shiftid"));
            entry.setHolidayId(row.getString("holidayid"));
            entry.setWeekDay(row.getInt("weekday"));
            entry.setSelfSet(row.getString("selfset"));
            entry.setEcreatetime(row.getDate("ecreatetime"));
            entry.setEcreatorid(row.getLong("ecreatorid"));
            entry.setEmodifytime(row.getDate("emodifytime"));
            entry.setEmodifierid(row.getLong("emodifierid"));
            entry.setEmodifiername(row.getString("emodifiername"));
            return entry;
        }).collect(Collectors.toList());
    }

    /**
     * The stored rows are whatever the grid holds, which matches the loaded data until a save runs
     * synchronizeNewestEntryToPage.
     */
    private List<WorkScheduleNewEntry> getLastStoreStaticObjectEntry() {
        return this.getPageEntryStaticObjectEntry();
    }

    /**
     * The values in each row must follow the field order. First come the twelve fields from
     * getTableValueSetter, called here with oridatetype third and datepropertyid fourth. Then come
     * the three modifier fields added just below. That is fifteen values per row.
     */
    public static TableValueSetter batchCreateNewEntryRow(List<WorkScheduleNewEntry> workScheduleEntryList) {

        TableValueSetter tableValueSetter = getTableValueSetter("oridatetype", "datepropertyid");
        tableValueSetter.addField("emodifytime", new Object[0]);
        tableValueSetter.addField("emodifierid", new Object[0]);
        tableValueSetter.addField("emodifiername", new Object[0]);
        for (WorkScheduleNewEntry workScheduleEntry : workScheduleEntryList) {
            tableValueSetter.addRow(new Object[]{
                    workScheduleEntry.getWorkDate(),
                    workScheduleEntry.getDateTypeId(),
                    workScheduleEntry.getOriDateTypeId(),
                    workScheduleEntry.getDatePropertyId(),
                    workScheduleEntry.getOriDatePropertyId(),
                    workScheduleEntry.getEtimezoneid(),
                    workScheduleEntry.getShiftId(),
                    workScheduleEntry.getHolidayId(),
                    workScheduleEntry.getWeekDay(),
                    workScheduleEntry.getSelfSetStr(),
                    workScheduleEntry.getEcreatetime(),
                    workScheduleEntry.getEcreatorid(),
                    workScheduleEntry.getEmodifytime(),
                    workScheduleEntry.getEmodifierid(),
                    workScheduleEntry.getEmodifiername()
            });
        }
        return tableValueSetter;
    }

    /**
     * The two parameters fill the third and fourth columns. buildEntry passes them in the opposite
     * order to batchCreateNewEntryRow, and each caller's row values follow its own order.
     */
    private static TableValueSetter getTableValueSetter(String fieldOriDateType, String fieldDatePropertyId) {
        TableValueSetter tableValueSetter = new TableValueSetter(new String[0]);
        tableValueSetter.addField("workdate", new Object[0]);
        tableValueSetter.addField("datetype", new Object[0]);
        tableValueSetter.addField(fieldOriDateType, new Object[0]);
        tableValueSetter.addField(fieldDatePropertyId, new Object[0]);
        tableValueSetter.addField("oridatepropertyid", new Object[0]);
        tableValueSetter.addField("etimezoneid", new Object[0]);
        tableValueSetter.addField("shiftid", new Object[0]);
        tableValueSetter.addField("holidayid", new Object[0]);
        tableValueSetter.addField("weekday", new Object[0]);
        tableValueSetter.addField("selfset", new Object[0]);
        tableValueSetter.addField("ecreatetime", new Object[0]);
        tableValueSetter.addField("ecreatorid", new Object[0]);
        return tableValueSetter;
    }

    /**
     * Checks the generation conditions again, with preview-style tips, and returns an empty list
     * if they fail. The holiday portfolio ids come from the multi-select's fbasedataid_id.
     */
    private List<WorkScheduleNewEntry> genWorkSchedule() {
        if (!this.isLegalGenCondition(true)) {
            return Collections.emptyList();
        }

        // 组装封装入参
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // 基准时间
        Date baseDate = dataEntity.getDate("basedate");
        // 生成开始时间
        Date genStartTime = dataEntity.getDate("genstarttime");
        // 生成结束时间
        Date genEndTime = dataEntity.getDate("genendtime");
        // 时区
        long timezoneId = dataEntity.getLong("timezoneid.id");
        // 日历模型
        long calendarModelId = dataEntity.getLong("calendarmodel.id");
        // 轮班模型
        long shiftModeId = dataEntity.getLong("shiftmode.id");
        // 假期组合模型
        List<Long> holidayPortfolioIdList = dataEntity.getDynamicObjectCollection("holidayportfolios").stream().map(dynamicObject -> dynamicObject.getLong("fbasedataid_id")).collect(Collectors.toList());

        WorkScheduleEntryGenParam param = new WorkScheduleEntryGenParam(baseDate, genStartTime, genEndTime, timezoneId, calendarModelId, shiftModeId, holidayPortfolioIdList);
        // When present, "revisedata" holds a Base64-serialised map from date to a list of ids. The
        // second element of each list becomes that date's conflict date type, so every list needs
        // at least two elements.
        String reviseDataStr = this.getPageCache().get("revisedata");
        if (HRStringUtils.isNotEmpty(reviseDataStr)) {
            Map<Date, List<Long>> dateListMap = (Map<Date, List<Long>>) SerializationUtils.deSerializeFromBase64(reviseDataStr);
            Map<Date, Long> dateTypeMap = dateListMap.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue().get(1)));
            param.setConflictDateTypeMap(dateTypeMap);
        }

        return WorkScheduleHelper.genWorkSchedule(param);
    }

    /**
     * Runs each time data is bound. It drops grid rows with no date, draws the calendar, embeds
     * the month picker, and shows the range label and the edit-condition button. cusCtrlInit runs
     * before initShowMonthFlex caches the picker's page id, so on first bind setShowMonth updates
     * only the field.
     */
    @Override
    public void afterBindData(EventObject evt) {
        this.cleanInvalidEntryRow();
        this.cusCtrlInit();
        this.initShowMonthFlex();
        this.showYearMonthDayRangeLabelIfNecessary();
        this.showEditGenConditionButtonIfNecessary();

        IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
        // A null parent view gives false, so opening without a parent takes the normal path.
        Boolean parentBatch = null != parentView && "wtbd_batchworkschedule".equals(parentView.getFormShowParameter().getFormId());
        if (parentBatch) {
            this.getView().setVisible(Boolean.FALSE, "basesummary", "fs_baseinfo", "advconap", "bar_save", "bar_submit", "bar_modify",
                    "bar_unsubmit", "bar_submitandaudit", "bar_disable", "bar_audit", "bar_unaudit");
        }
        // The preview panel stays visible only when the parent is a list of this same entity.
        if (!(parentView instanceof ListView)
                || !getView().getEntityId().equals(((ListView) parentView).getListModel().getEntityId())) {// 父界面不是单据列表显示
            // 隐藏预览面板.
            this.getView().setVisible(Boolean.FALSE, "pagepanel");
        }
        this.initBtnVisible(parentBatch);
    }

    /**
     * Copies the stored range into the preview fields, so the calendar and label start from the
     * saved range. beforeClosed later clears the change flags these writes set.
     */
    @Override
    public void afterLoadData(EventObject evt) {
        super.afterLoadData(evt);
        // load data for preview
        this.getModel().setValue("previewfloorgendate", this.getModel().getDataEntity().getDate("floorgendate"));
        this.getModel().setValue("previewceilinggendate", this.getModel().getDataEntity().getDate("ceilinggendate"));
    }

    /**
     * bar_modify is shown only when status is "A". For a batch parent it is left alone, because
     * afterBindData has already hidden it.
     */
    private void initBtnVisible(Boolean parentBatch) {
        Boolean isShowMod = "A".equals(getModel().getDataEntity().getString("status"));
        if (!parentBatch) {
            getView().setVisible(isShowMod, "bar_modify");
        }
    }

    /**
     * Embeds the month picker form in flexpanelap4 and caches its page id under "showmonth", where
     * setShowMonth looks it up to keep the picker in step with the field.
     */
    private void initShowMonthFlex() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtbd_editableclandar");
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey("flexpanelap4");
        parameter.setCloseCallBack(new CloseCallBack(this, "showmonth"));
        parameter.setStatus(OperationStatus.ADDNEW);
        this.getPageCache().put("showmonth", parameter.getPageId());
        this.getView().showForm(parameter);
    }

    /**
     * Writes the field, clears only its own change flag, and, if the picker's page id is cached,
     * mirrors the value into the picker and pushes that update to the client.
     */
    private void setShowMonth(Date showMonth) {
        this.getModel().setValue("showmonth", showMonth);
        // 避免该字段的赋值触发脏数据状态，只还原该字段的变更标记
        this.getModel().getDataEntity().getDataEntityState().setBizChanged(this.getModel().getProperty("showmonth").getOrdinal(), false);
        String pageId = this.getPageCache().get("showmonth");
        if (pageId != null) {
            IFormView subView = this.getView().getView(pageId);
            subView.getModel().setValue("showmonth", showMonth);
            this.getView().sendFormAction(subView);
        }
    }

    // 清理 wtbd_workscheduleentry 分录中日期为空的无效行
    private void cleanInvalidEntryRow() {
        // Indexes are gathered from last to first, so the array passed to deleteEntryRows is in
        // descending order. An empty grid or one with no dateless rows is left untouched.
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("wtbd_workscheduleentry");
        if (entryEntity.size() > 0) {
            List<Integer> delRows = new ArrayList<>();
            for (int i = entryEntity.size() - 1; i >= 0; i--) {
                Date date = entryEntity.get(i).getDate("workdate");
                if (date == null) {
                    delRows.add(i);
                }
            }
            if (delRows.isEmpty()) {
                return;
            }
            int[] delRow = new int[delRows.size()];
            for (int i = 0; i < delRow.length; i++) {
                delRow[i] = delRows.get(i);
            }
            this.getModel().deleteEntryRows("wtbd_workscheduleentry", delRow);
        }
    }

    /**
     * Shown only in EDIT status, since the condition dialog works from a stored range.
     */
    private void showEditGenConditionButtonIfNecessary() {
        getView().setVisible(isEditMode(), "editgencondition");
    }

    // 显示预览生成的日期范围
    private void showYearMonthDayRangeLabelIfNecessary() {
        // Label text is the preview range in system time zone and user date format. If either
        // bound is missing, the label and the yearmonth panel are left as they were.
        Date floorGenDate = this.getModel().getDataEntity().getDate("previewfloorgendate");
        Date ceilingGenDate = this.getModel().getDataEntity().getDate("previewceilinggendate");
        if (floorGenDate == null || ceilingGenDate == null) {
            return;
        }
        Label label = this.getView().getControl("createdrange");
        String startStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(floorGenDate);
        String endStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(ceilingGenDate);
        label.setText(startStr + " ~ " + endStr);
        this.getView().setVisible(Boolean.TRUE, "yearmonth");
    }

    /**
     * With no range, the control gets an empty view object and showmonth is not touched. Otherwise
     * the shown month is today's month if it overlaps the range, or the range's first month if it
     * does not. Example: a range in months 1~2 while today is in month 6 shows month 1.
     */
    private void cusCtrlInit() {
        Date floorGenDate = this.getExactFloorGenDate();
        Date ceilingGenDate = this.getExactCeilingGenDate();
        if (floorGenDate == null || ceilingGenDate == null) {
            this.setCustomData("init", new WorkScheduleVo());
            return;
        }

        // 首先以当前自然日为准，如果当前自然日不包括在该日历生成范围内，需要以该日历生成范围的最早生成日期为准
        Date showMonth = new Date();
        Date monthStartDayZeroTime = getMonthStartDayZeroTime(showMonth);
        Date monthEndDayLastTime = getMonthEndDayLastTime(showMonth);
        // The overlap test used throughout: the range start at midnight is not after the month's
        // last moment, and the range end at its day's last moment is not before the month's first
        // moment.
        if (!(WTCDateUtils.getZeroDate(floorGenDate).getTime() <= monthEndDayLastTime.getTime() && WTCDateUtils.getDayLastDate(ceilingGenDate).getTime() >=
                monthStartDayZeroTime.getTime())) {
            // 生成范围与当前月无交集时，置为最早生成时间
            showMonth = floorGenDate;
        }
        this.setShowMonth(showMonth);
        this.cusCtrlShowPage("init");
    }

    /**
     * eventStr is passed to the control as the event name: "init" on bind, "set" afterwards. A
     * month that overlaps the range gets that month's cached entries, converted and sorted by work
     * date; any other month gets blank cells. Nothing is sent when showmonth or a range bound is
     * missing.
     */
    private void cusCtrlShowPage(String eventStr) {
        Date floorGenDate = this.getExactFloorGenDate();
        Date ceilingGenDate = this.getExactCeilingGenDate();
        Date showMonth = this.getModel().getDataEntity().getDate("showmonth");

        if (showMonth == null || floorGenDate == null || ceilingGenDate == null) {
            return;
        }

        String yearMonthStr = WTCDateUtils.date2Str(showMonth, DATE_PATTERN_YYYYMM);
        Date monthStartDayZeroTime = getMonthStartDayZeroTime(showMonth);
        Date monthEndDayLastTime = getMonthEndDayLastTime(showMonth);

        List<WorkScheduleNewEntryVo> voList;
        // 该月有重叠的生成日期范围 / 无重叠的生成日期范围
        if (WTCDateUtils.getZeroDate(floorGenDate).getTime() <= monthEndDayLastTime.getTime() &&
                WTCDateUtils.getDayLastDate(ceilingGenDate).getTime() >= monthStartDayZeroTime.getTime()) {
            List<WorkScheduleNewEntry> specYearMonthData = this.getSpecYearMonthData(showMonth, this.getNewestEffectStaticObjectEntry());
            voList = WorkScheduleFormHelper.batchConvert2VoList(specYearMonthData);
            // 排序
            voList.sort(Comparator.comparing(WorkScheduleNewEntryVo::getWorkDate));
        } else {
            voList = this.getEmptyYearMonthDataVoList(showMonth);
        }
        // 设置自定义组件数据
        this.setCustomData(eventStr, new WorkScheduleVo(yearMonthStr, voList));
    }

    /**
     * Builds one blank cell per day of the month, starting at midnight on day 1; a leap-year
     * February gives 29 cells.
     */
    private List<WorkScheduleNewEntryVo> getEmptyYearMonthDataVoList(Date yearMonth) {
        Date monthStartDayZeroTime = getMonthStartDayZeroTime(yearMonth);
        Calendar cal = Calendar.getInstance();
        cal.setTime(yearMonth);
        int actualDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        List<WorkScheduleNewEntryVo> result = new ArrayList<>(actualDay);
        Date curDate = monthStartDayZeroTime;
        for (int i = 1; i <= actualDay; i++) {
            WorkScheduleNewEntryVo vo = new WorkScheduleNewEntryVo(0, curDate);
            curDate = WTCDateUtils.addDays(curDate, 1);
            result.add(vo);
        }
        return result;
    }

    /**
     * The preview bound wins over the stored bound, so after a preview the calendar follows the
     * new range before it is saved.
     */
    private Date getExactFloorGenDate() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Date floorGenDate = dataEntity.getDate("previewfloorgendate");
        return floorGenDate == null ? dataEntity.getDate("floorgendate") : floorGenDate;
    }

    private Date getExactCeilingGenDate() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Date ceilingGenDate = dataEntity.getDate("previewceilinggendate");
        return ceilingGenDate == null ? dataEntity.getDate("ceilinggendate") : ceilingGenDate;
    }

    /**
     * Returns midnight on the first day of the date's month, using the default time zone of
     * Calendar.
     */
    public static Date getMonthStartDayZeroTime(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
        return WTCDateUtils.getZeroDate(cal.getTime());
    }

    /**
     * Returns the last moment, as given by getDayLastDate, of the month's last day.
     */
    private static Date getMonthEndDayLastTime(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return WTCDateUtils.getDayLastDate(cal.getTime());
    }

    /**
     * Each payload carries the send time, so two sends with identical content still differ in
     * data.
     */
    private void setCustomData(String eventName, WorkScheduleVo workScheduleVo) {
        Map<String, Object> data = new HashMap<>(10);
        data.put("event", eventName);
        data.put("args", workScheduleVo);
        data.put("timestamp", System.currentTimeMillis());
        CustomControl customcontrol = this.getView().getControl("wscalendar");
        customcontrol.setData(data);
    }

    /**
     * Compares formatted year-month strings, so the day and time of each entry are ignored.
     */
    private List<WorkScheduleNewEntry> getSpecYearMonthData(Date yearMonth, List<WorkScheduleNewEntry> entries) {
        String yearMonthStr = WTCDateUtils.date2Str(yearMonth, DATE_PATTERN_YYYYMM);
        return entries.stream().filter(entry -> yearMonthStr.equals(WTCDateUtils.date2Str(entry.getWorkDate(), DATE_PATTERN_YYYYMM))).collect(Collectors.toList());
    }

    /**
     * Handles only the "select" event from wscalendar, matched case-insensitively. The selection
     * is cached comma-joined and replaces any earlier one; the shift picker and its callback read
     * the parts back as yyyy-MM-dd date strings.
     */
    @Override
    public void customEvent(CustomEventArgs customEventArgs) {
        String key = customEventArgs.getKey();
        if ("wscalendar".equals(key)) {
            String eventName = customEventArgs.getEventName();
            if ("select".equalsIgnoreCase(eventName)) {
                TableSelectedIndexes tableSelectedIndexes = JsonUtil.decodeFromString(customEventArgs.getEventArgs(), TableSelectedIndexes.class);
                this.getPageCache().put("ws_selected_cells_data", StringUtils.join(tableSelectedIndexes.getSelected(), ","));
            }
        }
    }

    /**
     * addduty opens the shift list and editgencondition opens the condition dialog. new clears the
     * calendar. After save or submit the cache is gone, so the preview range is rebuilt from the
     * grid, the calendar is redrawn, and the form is marked unchanged.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if ("addduty".equals(operateKey)) {
            this.openShiftF7();
        } else if ("editgencondition".equals(operateKey)) {
            this.pullUpEditGenConditionWindows();
        } else if ("new".equals(operateKey)) {
            this.setCustomData("set", new WorkScheduleVo());
        } else if ("save".equals(operateKey) || "submit".equals(operateKey)) {
            // 保存后刷新修改生成条件按钮和预览范围
            this.showEditGenConditionButtonIfNecessary();
            this.updatePreviewFloorGenDateAndCeilingGenDate();
            this.initShowMonthAfterGen();
            this.getModel().setDataChanged(false);
        }
    }

    /**
     * Passes the current shift rule, calendar rule, holiday portfolio ids, base date and stored
     * range to a modal dialog. Its result comes back through closedCallBack under
     * "editgencondition".
     */
    private void pullUpEditGenConditionWindows() {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtbd_editgencond");
        OpenStyle style = new OpenStyle();
        style.setShowType(ShowType.Modal);
        formShowParameter.setOpenStyle(style);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);

        DynamicObject dataEntity = this.getModel().getDataEntity();
        Map<String, Object> cusParams = new HashMap<>(6);
        cusParams.put("shiftmode", dataEntity.getLong("shiftmode.id"));
        cusParams.put("calendarmodel", dataEntity.getLong("calendarmodel.id"));
        List<Long> holidayProIds = dataEntity.getDynamicObjectCollection("holidayportfolios").stream().map(dy -> dy.getLong("fbasedataid.id")).collect(Collectors.toList());
        cusParams.put("holidayportfolios", holidayProIds);
        cusParams.put("basedate", dataEntity.getDate("basedate"));
        cusParams.put("floorgendate", dataEntity.getDate("floorgendate"));
        cusParams.put("ceilinggendate", dataEntity.getDate("ceilinggendate"));
        formShowParameter.setCustomParams(cusParams);

        formShowParameter.setCloseCallBack(new CloseCallBack(this, "editgencondition"));
        this.getView().showForm(formShowParameter);
    }

    /**
     * Lists shifts with status "C" and enable "1". When exactly one date is selected, it also
     * requires firstbsed on or before that date and leaves out the shift already on that date. The
     * create org is used as the list's use org.
     */
    private void openShiftF7() {
        // show listF7
        ListShowParameter showParameter = ShowFormHelper.createShowListForm("wtbd_shift", false);
        showParameter.setCloseCallBack(new CloseCallBack(this, "F7_SHIFT"));
        ListFilterParameter listFilterParameter = new ListFilterParameter();
        QFilter filter = new QFilter("status", "=", "C").and(new QFilter("enable", "=", "1"));

        // 只选中一个日期时，按该日期过滤生效班次并排除该日期已排的班次
        String[] dateStrArr = this.getSelectedDates();
        if (dateStrArr != null && dateStrArr.length == 1) {
            String dateStr = dateStrArr[0];
            Date date = WTCDateUtils.str2Date(dateStr, "yyyy-MM-dd");
            Long shiftId = this.getNewestEffectStaticObjectEntry().stream().filter(entry -> dateStr.equals(entry.getWorkDateStr()))
                    .findFirst()
                    .map(WorkScheduleNewEntry::getShiftId)
                    .orElse(null);
            filter.and(new QFilter("firstbsed", "<=", date)).and(new QFilter("id", "!=", shiftId));
        }

        listFilterParameter.setFilter(filter);
        showParameter.setListFilterParameter(listFilterParameter);
        // 以创建组织作为使用组织
        showParameter.setUseOrgId(this.getModel().getDataEntity().getLong("createorg.id"));
        this.getView().showForm(showParameter);
    }

    /**
     * For F7_SHIFT, the first returned row's primary key is the chosen shift, and each selected
     * date gets a ShiftEditInfo with the current user and time. addduty has already required a
     * selection, which the loop relies on. The data is then regenerated so the overlay applies,
     * the calendar is redrawn, and overlaps are reported.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        if ("F7_SHIFT".equals(actionId)) {
            if (closedCallBackEvent.getReturnData() == null) {
                return;
            }
            ListSelectedRowCollection row = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            long shiftId = Long.parseLong(row.get(0).getPrimaryKeyValue().toString());
            String userName = RequestContext.get().getUserName();
            long userId = Long.parseLong(RequestContext.get().getUserId());
            Date now = new Date();

            String[] dateStrArr = this.getSelectedDates();
            Set<ShiftEditInfo> newestShiftEditInfoSet = this.getNewestShiftEditInfo();
            for (String dateStr : dateStrArr) {
                ShiftEditInfo shiftEditInfo = new ShiftEditInfo(dateStr, shiftId, userId, userName, now);
                // 新对象置换旧对象
                newestShiftEditInfoSet.remove(shiftEditInfo);
                newestShiftEditInfoSet.add(shiftEditInfo);
            }
            this.setNewestShiftEditInfo(newestShiftEditInfoSet);
            // 重新生成日程数据
            this.doGen();
            this.cusCtrlShowPage("set");

            // 更新完数据后，校验班次是否存在时间重叠
            this.validateShiftOverlap(WorkScheduleFormHelper.batchConvert2VoList(this.getNewestEffectStaticObjectEntry()));

        } else if ("editgencondition".equals(actionId)) {
            if (closedCallBackEvent.getReturnData() == null) {
                return;
            }
            // The returned map must hold "holidayportfolios" and "coverexist"; coverexist is
            // unboxed directly. The old conditions are cleared first, then the returned values are
            // loaded. coverexist true maps to appendmode "C", the replacing merge, and false to
            // "B", which adds missing dates only. The gen operation then goes through
            // beforeDoOperation.
            Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
            // clear entry
            this.clearGenCondition();
            // load basedata field
            this.getModel().setValue("shiftmode", returnData.get("shiftmode"));
            this.getModel().setValue("calendarmodel", returnData.get("calendarmodel"));
            // build for multi holiday set
            List<Long> idList = (List<Long>) returnData.get("holidayportfolios");
            Object[] pkArr = new Object[idList.size()];
            for (int i = 0; i < idList.size(); i++) {
                pkArr[i] = idList.get(i);
            }
            this.getModel().setValue("holidayportfolios", pkArr);
            // load date field
            this.getModel().setValue("basedate", returnData.get("basedate"));
            this.getModel().setValue("genstarttime", returnData.get("genstarttime"));
            this.getModel().setValue("genendtime", returnData.get("genendtime"));
            // load checkbox field
            Boolean coverExist = (Boolean) returnData.get("coverexist");
            this.getModel().setValue("appendmode", coverExist ? "C" : "B");
            // operate gen
            this.getView().invokeOperation("gen");
        }
    }

    /**
     * Callers treat each part as a yyyy-MM-dd date string.
     */
    private String[] getSelectedDates() {
        String selectCells = this.getPageCache().get("ws_selected_cells_data");
        return StringUtils.split(selectCells, ",");
    }

    /**
     * Clears every generation input except the time zone before the dialog's values are loaded.
     */
    private void clearGenCondition() {
        this.getModel().setValue("shiftmode", null);
        this.getModel().setValue("calendarmodel", null);
        this.getModel().setValue("holidayportfolios", null);
        this.getModel().setValue("genendtime", null);
        this.getModel().setValue("genstarttime", null);
        this.getModel().setValue("basedate", null);
    }

    /**
     * Each call returns a new set, so changes persist only through setNewestShiftEditInfo. A cache
     * that cannot be parsed is removed and logged, and an empty set is returned, so the stored
     * manual edits are dropped instead of the request failing.
     */
    private Set<ShiftEditInfo> getNewestShiftEditInfo() {
        String shiftEditInfoSetJsonStr = this.getPageCache().get(CACHE_SHIFT_EDIT_INFO);
        if (shiftEditInfoSetJsonStr != null) {
            try {
                return HRJSONUtils.cast(shiftEditInfoSetJsonStr, Set.class, new Class[]{ShiftEditInfo.class});
            } catch (IOException e) {
                this.getPageCache().remove(CACHE_SHIFT_EDIT_INFO);
                logger.error(e);
            }
        }
        return new HashSet<>(16);
    }

    /**
     * A null or empty set is not written, so this method can never clear an existing cache entry.
     */
    private void setNewestShiftEditInfo(Set<ShiftEditInfo> newestShiftEditInfoSet) {
        if (newestShiftEditInfoSet == null || newestShiftEditInfoSet.isEmpty()) {
            return;
        }
        try {
            String shiftEditInfoSetJsonStr = HRJSONUtils.toString(newestShiftEditInfoSet);
            getPageCache().put(CACHE_SHIFT_EDIT_INFO, shiftEditInfoSetJsonStr);
        } catch (IOException e) {
            String msg = ResManager.loadKDString("类型转换失败。", "WorkScheduleEdit_21", "wtc-wtbd-formplugin", new Object[0]);
            throw new KDBizException(e, new ErrorCode("", msg), new Object[0]);
        }
    }

    /**
     * One manual shift choice for one date, kept as JSON in the page cache. equals and hashCode
     * use only dateStr, so a set holds at most one edit per date whatever the shift or user.
     */
    private static class ShiftEditInfo {
        // 日期
        private String dateStr;
        // 班次ID
        private long shiftId;
        // 班次修改人ID
        private long emodifierid;
        // 班次修改人名称
        private String emodifiername;
        // 班次修改时间
        private Date emodifytime;

        public ShiftEditInfo() {
        }

        public ShiftEditInfo(String dateStr, long shiftId, long emodifierid, String emodifiername, Date emodifytime) {
            this.dateStr = dateStr;
            this.shiftId = shiftId;
            this.emodifierid = emodifierid;
            this.emodifiername = emodifiername;
            this.emodifytime = emodifytime;
        }

        public String getDateStr() {
            return dateStr;
        }

        public void setDateStr(String dateStr) {
            this.dateStr = dateStr;
        }

        public long getShiftId() {
            return shiftId;
        }

        public void setShiftId(long shiftId) {
            this.shiftId = shiftId;
        }

        public long getEmodifierid() {
            return emodifierid;
        }

        public void setEmodifierid(long emodifierid) {
            this.emodifierid = emodifierid;
        }

        public String getEmodifiername() {
            return emodifiername;
        }

        public void setEmodifiername(String emodifiername) {
            this.emodifiername = emodifiername;
        }

        public Date getEmodifytime() {
            return emodifytime;
        }

        public void setEmodifytime(Date emodifytime) {
            this.emodifytime = emodifytime;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            ShiftEditInfo that = (ShiftEditInfo) obj;
            return Objects.equals(dateStr, that.dateStr);
        }

        @Override
        public int hashCode() {
            return Objects.hash(dateStr);
        }
    }

    /**
     * 由批量日程页面打开时，用父页面传入的数据填充当前日程
     *
     * @param evt
     */
    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // Applies only when the parent form is wtbd_batchworkschedule; that parent must supply a
        // JSON object string as the custom param of the same name.
        IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
        if (null != parentView && "wtbd_batchworkschedule".equals(parentView.getFormShowParameter().getFormId())) {
            Object customParam = this.getView().getFormShowParameter().getCustomParam("wtbd_batchworkschedule");
            this.setDataFromParent(JsonUtil.decodeFromString(customParam.toString(), Map.class));
        }
    }

    // onload时生成数据设置之后，开始是脏数据，故需去除
    private static final Set<String> NOCHECKCHANGEDFIELDS = Sets.newHashSetWithExpectedSize(3);
    static {
        // These fields are written by the plugin for display and preview, not by the user.
        NOCHECKCHANGEDFIELDS.add("showmonth");
        NOCHECKCHANGEDFIELDS.add("previewfloorgendate");
        NOCHECKCHANGEDFIELDS.add("previewceilinggendate");
    }

    /**
     * Clears the change flags of the display-only fields, so values the plugin set on load do not
     * count as user changes when the form closes.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);

        // onload时生成数据设置之后，开始是脏数据，故需去除
        final DynamicObject dataEntity = this.getModel().getDataEntity();
        for (String noCheckChangedField : NOCHECKCHANGEDFIELDS) {
            IDataEntityProperty noCheckChangedFieldProp = dataEntity.getDataEntityType().getProperties().get(noCheckChangedField);
            dataEntity.getDataEntityState().setBizChanged(noCheckChangedFieldProp.getOrdinal(), false);
        }
    }

    /**
     * Copies a key only when it is both a property of this entity and in showProperty. The entry
     * grid key holds a JSON array string that buildEntry turns into rows; the other allowed keys
     * are set as plain values.
     */
    private void setDataFromParent(Map<String, Object> workSchedule) {
        if (workSchedule == null) {
            return;
        }
        List<String> showProperty = Arrays.asList("name", "number", "basedate", "genstarttime", "genendtime", "floorgendate", "ceilinggendate", "wtbd_workscheduleentry");
        // 获取字段属性
        DataEntityPropertyCollection currentCollection = this.getModel().getDataEntityType().getProperties();
        for (Map.Entry<String, Object> entry : workSchedule.entrySet()) {
            String property = entry.getKey();
            boolean flag = currentCollection.stream().anyMatch(arg -> HRStringUtils.equals(arg.getName(), property));
            if (flag) {
                if (showProperty.contains(property)) {
                    if ("wtbd_workscheduleentry".equals(property)) {
                        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
                        model.beginInit();
                        model.batchCreateNewEntryRow("wtbd_workscheduleentry", buildEntry((List<Map<String, Object>>) JsonUtil.decodeFromString(workSchedule.get("wtbd_workscheduleentry").toString(), List.class)));
                        model.endInit();
                        continue;
                    }
                    this.getModel().setValue(property, workSchedule.get(property));
                }
            }
        }
    }

    /**
     * workdate and ecreatetime are parsed from their text form with pattern yyyy-MM-dd HH:mm:ss.
     * The other values are passed on as decoded from the JSON.
     */
    private TableValueSetter buildEntry(List<Map<String, Object>> totalEntry) {
        TableValueSetter tableValueSetter = getTableValueSetter("datepropertyid", "oridatetype");
        for (Map<String, Object> map : totalEntry) {
            tableValueSetter.addRow(new Object[]{
                    WTCDateUtils.str2Date(map.get("workdate") + "", "yyyy-MM-dd HH:mm:ss"),
                    map.get("datetype"),
                    map.get("datepropertyid"),
                    map.get("oridatetype"),
                    map.get("oridatepropertyid"),
                    map.get("etimezoneid"),
                    map.get("shiftid"),
                    map.get("holidayid"),
                    map.get("weekday"),
                    map.get("selfset"),
                    WTCDateUtils.str2Date(map.get("ecreatetime") + "", "yyyy-MM-dd HH:mm:ss"),
                    map.get("ecreatorid")
            });
        }
        return tableValueSetter;
    }

    /**
     * Showing a success tip for the field removes the error tip set by openFieldNullErrorTip.
     */
    private void closeFieldNullErrorTip(String key) {
        FieldTip fieldTip = new FieldTip();
        fieldTip.setFieldKey(key);
        fieldTip.setSuccess(true);
        this.getView().showFieldTip(fieldTip);
    }

    /**
     * Shows one scoped, error-level "cannot be empty" tip for each missing field key, all in a
     * single call.
     */
    private void openFieldNullErrorTip(List<String> keyList) {
        List<FieldTip> tipsList = keyList.stream().map(key -> {
            FieldTip fieldTip = new FieldTip();
            fieldTip.setSuccess(false);
            fieldTip.setTip(ResManager.loadKDString("值不能为空", "WorkScheduleEdit_15", "wtc-wtbd-formplugin", new Object[0]));
            fieldTip.setFieldKey(key);
            fieldTip.setTipsType(FieldTip.FieldTipsTypes.scope);
            fieldTip.setLevel(FieldTip.FieldTipsLevel.Error);
            return fieldTip;
        }).collect(Collectors.toList());
        this.getView().showFieldTips(tipsList);
    }

    /**
     * 某一字段值变更时进行班次日期的校验
     *
     * @param key
     */
    private void validateShiftDatesOnPropertyChanged(String key) {
        // 生成所需的关键数据齐全时才执行生成和校验，否则日程生成或校验班次时间可能报错
        if (!Arrays.asList("shiftmode", "calendarmodel", "basedate", "genstarttime", "genendtime").contains(key)) {
            return;
        }
        // Time zone is not among the five fields checked here. When it is empty, genWorkSchedule's
        // own check shows a tip and no entries are produced. Note that this regenerates the cache
        // even when no preview has been made.
        if (this.isExistShiftMode() && this.isExistCalendarModel() && this.isExistBaseDate() &&
                this.isExistGenStartDate() && this.isExistGenEndDate()) {
            this.doGen();
            List<WorkScheduleNewEntryVo> voList = WorkScheduleFormHelper.batchConvert2VoList(this.getNewestEffectStaticObjectEntry());
            // 若校验班次日期不合法，提前返回，不再校验班次重叠
            if (this.validateShiftDates(voList)) {
                this.validateShiftOverlap(voList);
            }
        }
    }

    /**
     * 校验班次日期是否合法
     *
     * @param voList
     */
    private boolean validateShiftDates(List<WorkScheduleNewEntryVo> voList) {
        // Returns true only when the helper reports no messages. The messages are handed to
        // showConfirm first, so the user sees every problem found.
        List<String> messages = WorkScheduleFormHelper.validateShiftDates(voList);
        WorkScheduleFormHelper.showConfirm(this.getView(), ResManager.loadKDString("存在未生效的班次", "WorkScheduleEdit_17", "wtc-wtbd-formplugin", new Object[0]), messages);
        return CollectionUtils.isEmpty(messages);
    }

    /**
     * 校验班次时间是否存在重叠
     */
    private boolean validateShiftOverlap(List<WorkScheduleNewEntryVo> voList) {
        // Same pattern as validateShiftDates, but for shifts whose time spans overlap.
        List<String> messages = WorkScheduleFormHelper.validateShiftOverlap(voList);
        WorkScheduleFormHelper.showConfirm(this.getView(), ResManager.loadKDString("存在时段重叠的班次", "WorkScheduleEdit_20", "wtc-wtbd-formplugin", new Object[0]), messages);
        return CollectionUtils.isEmpty(messages);
    }

    /**
     * 调整日期类型
     *
     * @param isSkipEditShiftEntry 是否跳过人工调整班次的实体对象
     */
    private void adjustDateType(List<WorkScheduleNewEntry> workScheduleNewEntries, boolean isSkipEditShiftEntry) {
        // Works on a copy of the list, so dropping skipped entries does not shrink the caller's
        // list, although the entry objects are shared. In skip mode, dates with cached manual
        // shift edits are excluded. If nothing is left, the method returns early.
        List<WorkScheduleNewEntry> needAdjWorkScheduleEntries = Lists.newArrayList(workScheduleNewEntries);
        if (isSkipEditShiftEntry) {
            Set<ShiftEditInfo> newestShiftEditInfo = this.getNewestShiftEditInfo();
            Set<String> dateStrSet = newestShiftEditInfo.stream()
                    .map(ShiftEditInfo::getDateStr)
                    .collect(Collectors.toSet());
            needAdjWorkScheduleEntries.removeIf(entry -> dateStrSet.contains(entry.getWorkDateStr()));
        }
        if (WTCCollections.isEmpty(needAdjWorkScheduleEntries)) {
            return;
        }
        DynamicObject workScheduleDy = this.getModel().getDataEntity();
        // The stored range is passed as the adjustment range, not the preview range, together with
        // the date-type adjustment referenced by the shift rule.
        Date genStartTime = workScheduleDy.getDate("floorgendate");
        Date genEndTime = workScheduleDy.getDate("ceilinggendate");
        long dateTypeAdjId = workScheduleDy.getLong("shiftmode.datetypeadj.id");
        DateTypeAdj dateTypeAdj = DateTypeAdjService.getInstance().getDateTypeAdj(dateTypeAdjId);
        WorkScheduleHelper.adjWorkScheduleEntry(needAdjWorkScheduleEntries, genStartTime, genEndTime, dateTypeAdj);
    }

}
