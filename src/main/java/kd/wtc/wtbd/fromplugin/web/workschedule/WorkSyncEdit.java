/*
 * Drives a dialog that pushes calendar generation rules into the work schedules whose ids come in
 * the form's custom parameter "ids", either over their whole generated span or over a chosen
 * start/end date range. Field events keep the date inputs and their tips consistent. A successful
 * save checks the range and asks for confirmation; the confirmation callback checks again, runs
 * the save operation on wtbd_relworkschedulesync, then synchronizes. Synchronization rebuilds each
 * schedule's entries, keeps the stored shifts, applies the date type adjustment, and in one
 * transaction writes back only changed entries with one log record per changed attribute.
 */
package kd.wtc.wtbd.fromplugin.web.workschedule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FieldTip;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.DateEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbd.business.datetype.DateTypeServices;
import kd.wtc.wtbd.business.holiday.HolidayServices;
import kd.wtc.wtbd.business.workschedule.WorkScheduleHelper;
import kd.wtc.wtbd.common.entity.workschedule.WorkScheduleNewEntry;
import kd.wtc.wtbs.business.workschedule.datetypeadj.DateTypeAdjService;
import kd.wtc.wtbs.common.model.workschdule.datetypeadj.DateTypeAdj;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * @description 日历生成规则更新至工作日程表
 */
public class WorkSyncEdit extends WorkCalComEdit {
    private static final Log log = LogFactory.getLog(WorkSyncEdit.class);
    /**
     * Writes the sync log records and supplies the empty records that getBaseSyncRecordDy fills
     * in.
     */
    private HRBaseServiceHelper syncRecordHelper = new HRBaseServiceHelper("wtbd_calsyncrecord");//日历生成规则更新至工作日程表日志
    /**
     * Used only to create stub calendar model objects that carry an id for the log's
     * calendarmodelfid reference.
     */
    private static final HRBaseServiceHelper CALENDAR_MODEL_HELPER = new HRBaseServiceHelper("wtbd_calendarmodel");

    /**
     * Ticking syncalldate disables both date fields, drops their required flag and clears them,
     * because the whole generated span is used; unticking enables and requires them again. Editing
     * either date puts an error tip on enddate when start is after end, and clears tips on both
     * fields when the order is valid. Equal dates pass, and nothing happens while either date is
     * empty.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String propertyName = args.getProperty().getName();
        if ("syncalldate".equals(propertyName)) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            boolean syncAll = dataEntity.getBoolean("syncalldate");
            //开始日期设置控制
            DateEdit startDate = (DateEdit) this.getView().getControl("startdate");
            startDate.setEnable(null, !syncAll, -1);
            startDate.setMustInput(!syncAll);
            //结束日期设置控制
            DateEdit endDate = (DateEdit) this.getView().getControl("enddate");
            endDate.setEnable(null, !syncAll, -1);
            endDate.setMustInput(!syncAll);
            if (syncAll) {
                // Setting these values fires this handler again, but the order check then sees
                // null dates and does nothing.
                this.getModel().setValue("startdate", null);
                this.getModel().setValue("enddate", null);
            }
        }
        if ("startdate".equals(propertyName) || "enddate".equals(propertyName)) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            Date startDate = dataEntity.getDate("startdate");
            Date endDate = dataEntity.getDate("enddate");
            if (null != startDate && null != endDate) {
                if (startDate.after(endDate)) {
                    this.showErrorTip(ResManager.loadKDString("结束日期应晚于或等于开始日期。", "WorkSyncEdit_0", "wtc-wtbd-formplugin"), "enddate");
                } else {
                    this.delErrorTip("startdate", "enddate");
                }
            }
        }
    }

    /**
     * Starts with the tipsflexon panel hidden and leaves the first tip display to the inherited
     * operateTips with true.
     */
    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        //默认展示叹号提示
        this.getView().setVisible(Boolean.FALSE, new String[]{"tipsflexon"});
        this.operateTips(true);
    }

    /**
     * Only a successful save goes on to the confirmation box, and only if checkSave passes.
     * closetips hides the tipsflex panel and shows tipsflexon through initTipOperate, and
     * againtips reopens the tips with operateTips(false).
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (HRStringUtils.equals("save", operateKey) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            if (this.checkSave()) {
                // The map stays empty; toConfirmForm does not read it.
                Map<String, Object> cusMap = Maps.newHashMap();
                this.toConfirmForm(cusMap);
            }
        } else if ("closetips".equals(operateKey)) {
            //收起打开提示面板
            this.getView().setVisible(Boolean.FALSE, new String[]{"tipsflex"});
            this.initTipOperate();
        } else if ("againtips".equals(operateKey)) {
            this.operateTips(false);
        }
    }

    /**
     * Returns true at once when syncalldate is set. Otherwise it stops at the first failing rule:
     * both dates present (a tip on each missing one), start not before
     * CalModelParamEdit.getFloorDate(), start not after end, and the range inside every selected
     * schedule's floorgendate to ceilinggendate span. It runs before the confirm box and again in
     * confirmCallBack, so data changed in between is checked again.
     */
    private boolean checkSave() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        boolean syncAll = dataEntity.getBoolean("syncalldate");
        if (!syncAll) {
            Map<String, Object> cusMap = this.getView().getFormShowParameter().getCustomParams();
            // The selected schedule ids that were passed in the form's custom parameters.
            List<Long> ids = (List) cusMap.get("ids");
            Date startDate = dataEntity.getDate("startdate");
            Date endDate = dataEntity.getDate("enddate");
            if (null == startDate || null == endDate) {
                if (null == startDate) {
                    this.showErrorTip(ResManager.loadKDString("开始日期不能为空", "WorkSyncEdit_1", "wtc-wtbd-formplugin"), "startdate");
                }
                if (null == endDate) {
                    this.showErrorTip(ResManager.loadKDString("结束日期不能为空", "WorkSyncEdit_2", "wtc-wtbd-formplugin"), "enddate");
                }
                return false;
            }
            Date sysDate = CalModelParamEdit.getFloorDate();
            // A start equal to the floor date is allowed, since only an earlier one is rejected.
            if (startDate.before(sysDate)) {
                String msg = ResManager
                        .loadKDString("开始日期不能早于最早允许变更的日期%s。", "WorkSyncEdit_3", "wtc-wtbd-formplugin",
                                new Object[]{WTCInteDateUtil.formatDateBySysTzAndUserFmt(sysDate)});
                this.getView().showErrorNotification(msg);
                return false;
            }
            if (startDate.getTime() > endDate.getTime()) {
                this.getView()
                        .showErrorNotification(ResManager.loadKDString("结束日期应晚于或等于开始日期。", "WorkSyncEdit_0", "wtc-wtbd-formplugin"));
                return false;
            }
            // Reloads the selected schedules to read their generated span.
            DynamicObject[] dys = this.workScheduleHelper.query("id,name,floorgendate,ceilinggendate",
                    new QFilter[]{new QFilter("id", "in", ids)});
            // A schedule fails when its span starts after the chosen start or ends before the
            // chosen end. For example, a schedule generated from day 5 to day 25 rejects 3 to 20
            // and 10 to 28 but accepts 5 to 25.
            List<DynamicObject> filterDys = Arrays.asList(dys).stream()
                    .filter(dy -> dy.getDate("floorgendate").after(startDate) || dy.getDate("ceilinggendate")
                            .before(endDate)).collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(filterDys)) {
                StringBuilder sbr = new StringBuilder();
                // The format text ends with a newline so that each failing schedule gets its own
                // line; the loop fills in one schedule name per pass and joins the results.
                String msg = ResManager
                        .loadKDString("所选日期范围已超出“%s”的生成范围，请重新选择日期范围。",
                                "WorkSyncEdit_4", "wtc-wtbd-formplugin")
                        + "\n";
                for (DynamicObject filterDy : filterDys) {
                    sbr.append(ResManager
                            .loadKDString(msg, "WorkSyncEdit_01", "wtc-wtbd-formplugin", new Object[]{filterDy.get("name")}));
                }
                this.getView().showErrorNotification(sbr.toString());
                return false;
            }
            // Clears field tips left from earlier failed checks.
            this.delErrorTip("startdate", "enddate");
        }
        return true;
    }


    /**
     * Shows an OK/Cancel box whose answer comes back to confirmCallBack under the callback id
     * PAGE_CALL_BACK_FROM_CONFIRMTIPS.
     */
    @Override
    public void toConfirmForm(Map<String, Object> cusMap) {
        this.getView().showConfirm(ResManager
                .loadKDString("更新后已选日期范围内的日历生成规则将替换当前工作日程表中的日历，是否更新？",
                        "WorkSyncEdit_6", "wtc-wtbd-formplugin"), MessageBoxOptions.OKCancel,
                new ConfirmCallBackListener("PAGE_CALL_BACK_FROM_CONFIRMTIPS", this));
    }

    /**
     * Acts only on Yes. After validation it runs the save operation on wtbd_relworkschedulesync,
     * passing the app id from the form's right-check parameter. A failing result is shown and
     * stops the flow, while a null result goes on. A sync exception is logged and reported with a
     * generic message, and the dialog stays open. On success the parent view, if there is one,
     * gets a success message and a sendFormAction, and the dialog closes.
     */
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            if (this.checkSave()) {
                OperateOption option = OperateOption.create();
                option.setVariableValue("currbizappid", this.getView().getFormShowParameter().getCheckRightAppId());
                OperationResult rightResult = OperationServiceHelper.executeOperate("save",
                        "wtbd_relworkschedulesync", new DynamicObject[]{this.getModel().getDataEntity()}, option);
                if (rightResult != null && !rightResult.isSuccess()) {
                    this.getView().showOperationResult(rightResult);
                    return;
                }
                try {
                    this.toSyncOperate();
                } catch (Exception ex) {
                    log.error("workSch.sync.error", ex);
                    this.getView()
                            .showErrorNotification(ResManager.loadKDString("更新失败，请联系系统管理员。",
                                    "WorkSyncEdit_7", "wtc-wtbd-formplugin"));
                    return;
                }
                //弹出成功返回数据
                if (this.getView().getParentView() != null) {
                    this.getView().getParentView()
                            .showSuccessNotification(ResManager.loadKDString("更新成功。",
                                    "WorkSyncEdit_8", "wtc-wtbd-formplugin"));
                    this.getView().sendFormAction(this.getView().getParentView());
                }
                this.getView().close();
            }
        }
    }

    /**
     * Runs when the tips are collapsed and shows the tipsflexon panel that can reopen them.
     */
    @Override
    public void initTipOperate() {
        this.getView().setVisible(Boolean.TRUE, new String[]{"tipsflexon"});
    }

    /**
     * Shows an error-level, scope-type tip on one field; delErrorTip removes it.
     */
    private void showErrorTip(String tip, String key) {
        FieldTip fieldTip = new FieldTip();
        fieldTip.setTip(tip);
        fieldTip.setSuccess(false);
        fieldTip.setFieldKey(key);
        fieldTip.setTipsType(FieldTip.FieldTipsTypes.scope);
        fieldTip.setLevel(FieldTip.FieldTipsLevel.Error);
        this.getView().showFieldTip(fieldTip);
    }

    /**
     * Clears tips by sending one success tip for each field key; with no keys an empty list is
     * sent.
     */
    private void delErrorTip(String... keys) {
        List<FieldTip> fieldTipList = new ArrayList(keys.length);

        for (int i = 0; i < keys.length; ++i) {
            FieldTip fieldTip = new FieldTip();
            fieldTip.setSuccess(true);
            fieldTip.setFieldKey(keys[i]);
            fieldTipList.add(fieldTip);
        }
        this.getView().showFieldTips(fieldTipList);
    }

    /**
     * Handles each selected schedule id in turn: compareChange returns the changed entries and
     * their log records, and the schedule is pointed at its calendar model's sourcevid. Everything
     * is collected first and written once by toSave, so a failure in any comparison, such as a
     * date mismatch, writes nothing.
     */
    private void toSyncOperate() {

        Map<String, Object> cusMap = this.getView().getFormShowParameter().getCustomParams();
        List<Long> ids = (List<Long>) cusMap.get("ids");

        //查询需要同步的工作日程分录
        Map<Long, List<DynamicObject>> oldEntryMap = queryEntryOldList();
        //查询需要同步的工作日程
        Map<Long, DynamicObject> workScheduleMap = getWorkSchedule(ids);

        List<DynamicObject> updateEntryList = new ArrayList<>(100);
        List<DynamicObject> syncRecordList = new ArrayList<>(100);
        List<DynamicObject> workScheduleList = new ArrayList<>(100);
        for (Long id : ids) {
            DynamicObject workSchedule = workScheduleMap.get(id);
            //比对修改
            Map<String, List<DynamicObject>> resultMap = this.compareChange(workSchedule, oldEntryMap.get(id));
            List<DynamicObject> updateEntry = resultMap.get("wtbd_workscheduleentry");
            updateEntryList.addAll(updateEntry);
            List<DynamicObject> syncRecord = resultMap.get("wtbd_calsyncrecord");
            syncRecordList.addAll(syncRecord);
            // Stores the same sourcevid value that the log records hold as calendarmodelfid.
            workSchedule.set("calendarmodelfid", workSchedule.getLong("calendarmodel.sourcevid"));
            workScheduleList.add(workSchedule);
        }
        this.toSave(updateEntryList, syncRecordList, workScheduleList);
    }

    /**
     * Joins or opens a transaction so that the entry updates, the new log records and the schedule
     * updates commit together. Any exception marks the transaction for rollback and is thrown
     * again as a business exception, which confirmCallBack catches; the handle is closed in
     * finally on both paths.
     */
    private void toSave(List<DynamicObject> entryList, List<DynamicObject> syncRecordList,
            List<DynamicObject> workScheduleList) {
        TXHandle txHandle = TX.required();
        try {

            //更新工作日程表分录
            this.workScheduleEntryHelper.update(entryList.toArray(new DynamicObject[0]));
            //新增同步日志
            this.syncRecordHelper.save(syncRecordList.toArray(new DynamicObject[0]));
            //更新工作日程表
            this.workScheduleHelper.update(workScheduleList.toArray(new DynamicObject[0]));
        } catch (Exception error) {
            log.error("CalModel sync WorkSchedule .....execute(..) error:", error);
            txHandle.markRollback();
            throw new KDBizException(ResManager.loadKDString("日历生成规则更新至工作日程表异常。",
                    "WorkSyncEdit_9", "wtc-wtbd-formplugin"));
        } finally {
            txHandle.close();
        }
    }

    /**
     * Builds the schedule's new entries for its date range, carries over the shifts, applies the
     * date type adjustment, then compares them day by day with the stored entries. The result map
     * always holds two lists, possibly empty: wtbd_workscheduleentry holds the stored entries that
     * were changed, edited in place, and wtbd_calsyncrecord holds the new log records.
     */
    private Map<String, List<DynamicObject>> compareChange(DynamicObject workSchedule, List<DynamicObject> oldEntryList) {

        //需要更新的数据
        Map<String, List<DynamicObject>> resultMap = new HashMap<>(10);
        // Passed to the inherited getDateInfo, which picks the date range the new entries are
        // built for.
        boolean syncAll = this.getModel().getDataEntity().getBoolean("syncalldate");
        Map<String, Date> dateInfo = this.getDateInfo(workSchedule, syncAll);
        List<WorkScheduleNewEntry> newEntryList = this.getNewEntry(workSchedule, dateInfo);
        // 查询日期属性名称
        Map<Long, String> dateAttrNameMap = WorkScheduleHelper.getAllDateAttrName();
        // 日期类型名
        Map<Long, String> dateTypeNameMap = DateTypeServices.queryAllDateTypeName();
        // 节假日名
        Map<Long, String> holidayNameMap = HolidayServices.queryAllHolidayNameMap();
        // 旧的排序
        oldEntryList.sort(Comparator.comparing(dy -> dy.getDate("workdate")));
        long userId = RequestContext.get().getCurrUserId();
        Date now = new Date();

        //需要保存得分录数据
        List<DynamicObject> saveEntry = new ArrayList<>(newEntryList.size());
        resultMap.put("wtbd_workscheduleentry", saveEntry);

        //需要保存的日志全部信息
        List<DynamicObject> saveSyncRecord = new ArrayList<>(newEntryList.size());
        resultMap.put("wtbd_calsyncrecord", saveSyncRecord);

        // The date type adjustment attached to the schedule's shift mode, applied to the new
        // entries below.
        long dateTypeAdjId = workSchedule.getLong("shiftmode.datetypeadj.id");
        DateTypeAdj dateTypeAdj = DateTypeAdjService.getInstance().getDateTypeAdj(dateTypeAdjId);

        // Copies each stored shift id onto the new entry at the same index before the adjustment,
        // so the adjustment works on the current shifts. The stored list must have at least as
        // many entries as the new list.
        for (int i = 0; i < newEntryList.size(); i++) {
            WorkScheduleNewEntry newEntry = newEntryList.get(i);
            DynamicObject oldEntry = oldEntryList.get(i);
            //沿用原分录的班次
            newEntry.setShiftId(oldEntry.getLong("shiftid"));
        }
        Date genStartTime = workSchedule.getDate("floorgendate");
        Date genEndTime = workSchedule.getDate("ceilinggendate");
        // Adjusts the new entries in place, within the schedule's generated span.
        WorkScheduleHelper.adjWorkScheduleEntry(newEntryList, genStartTime, genEndTime, dateTypeAdj);

        for (int i = 0; i < newEntryList.size(); i++) {
            WorkScheduleNewEntry newEntry = newEntryList.get(i);
            DynamicObject oldEntry = oldEntryList.get(i);
            // Checks the index pairing: if the two entries at an index are for different days, the
            // whole sync stops with an exception and toSave never runs.
            if (newEntry.getWorkDate().getTime() != oldEntry.getDate("workdate").getTime()) {
                log.error("日期不匹配 newDat = {} ; oldDate = {}", newEntry.getWorkDate(), oldEntry.getDate("workdate"));
                throw new KDBizException(ResManager.loadKDString("日期不匹配。",
                        "WorkSyncEdit_10", "wtc-wtbd-formplugin"));
            }
            //日期属性
            long datePropertyId = oldEntry.getLong("datepropertyid.id");
            boolean datePropertyChanged = idChanged(newEntry.getDatePropertyId(), datePropertyId);
            long oriDatePropertyId = oldEntry.getLong("oridatepropertyid.id");
            boolean oriDatePropertyChanged = idChanged(newEntry.getOriDatePropertyId(), oriDatePropertyId);
            long dateTypeId = oldEntry.getLong("datetype.id");
            boolean dateTypeChanged = idChanged(newEntry.getDateTypeId(), dateTypeId);
            long oriDateTypeId = oldEntry.getLong("oridatetype.id");
            boolean oriDateTypeChanged = idChanged(newEntry.getOriDateTypeId(), oriDateTypeId);
            boolean holidayChanged = holidayChanged(newEntry, oldEntry);
            //判断是否有变化
            if (datePropertyChanged || oriDatePropertyChanged || dateTypeChanged || oriDateTypeChanged || holidayChanged) {
                handleNotEqualData(workSchedule, dateAttrNameMap, dateTypeNameMap, holidayNameMap, userId, now,
                        saveSyncRecord, newEntry, oldEntry, datePropertyId, datePropertyChanged, oriDatePropertyId,
                        oriDatePropertyChanged, dateTypeId, dateTypeChanged, oriDateTypeId, oriDateTypeChanged, holidayChanged);
                saveEntry.add(oldEntry);
            }
        }
        return resultMap;
    }

    /**
     * Copies all four ids from the new entry onto the stored one, including unchanged ones, then
     * adds one log record for each changed attribute. The types are A for the date property, D for
     * the original date property, B for both the date type and the original date type, and C for
     * the holiday. Before and after values are display names looked up by id. For example, a day
     * whose date type and holiday both changed gives two records, B and C.
     */
    private void handleNotEqualData(DynamicObject workSchedule, Map<Long, String> dateAttrNameMap,
            Map<Long, String> dateTypeNameMap, Map<Long, String> holidayNameMap, long userId, Date now,
            List<DynamicObject> saveSyncRecord, WorkScheduleNewEntry newEntry, DynamicObject oldEntry,
            long datePropertyId, boolean datePropertyChanged, long oriDatePropertyId, boolean oriDatePropertyChanged,
            long dateTypeId, boolean dateTypeChanged, long oriDateTypeId, boolean oriDateTypeChanged, boolean holidayChanged) {
        oldEntry.set("datepropertyid", newEntry.getDatePropertyId());
        oldEntry.set("datetype", newEntry.getDateTypeId());
        oldEntry.set("oridatepropertyid", newEntry.getOriDatePropertyId());
        oldEntry.set("oridatetype", newEntry.getOriDateTypeId());
        if (datePropertyChanged) {
            DynamicObject record = getBaseSyncRecordDy(oldEntry, now, userId, workSchedule);
            record.set("synctype", "A");
            record.set("syncbefore", nullToWu(dateAttrNameMap.get(datePropertyId)));
            record.set("syncafter", nullToWu(dateAttrNameMap.get(newEntry.getDatePropertyId())));
            saveSyncRecord.add(record);
        }
        if (oriDatePropertyChanged) {
            DynamicObject record = getBaseSyncRecordDy(oldEntry, now, userId, workSchedule);
            record.set("synctype", "D");
            record.set("syncbefore", nullToWu(dateAttrNameMap.get(oriDatePropertyId)));
            record.set("syncafter", nullToWu(dateAttrNameMap.get(newEntry.getOriDatePropertyId())));
            saveSyncRecord.add(record);
        }

        if (dateTypeChanged) {
            DynamicObject record = getBaseSyncRecordDy(oldEntry, now, userId, workSchedule);
            record.set("synctype", "B");
            record.set("syncbefore", nullToWu(dateTypeNameMap.get(dateTypeId)));
            record.set("syncafter", nullToWu(dateTypeNameMap.get(newEntry.getDateTypeId())));
            saveSyncRecord.add(record);
        }
        if (oriDateTypeChanged) {
            DynamicObject record = getBaseSyncRecordDy(oldEntry, now, userId, workSchedule);
            record.set("synctype", "B");
            record.set("syncbefore", nullToWu(dateTypeNameMap.get(oriDateTypeId)));
            record.set("syncafter", nullToWu(dateTypeNameMap.get(newEntry.getOriDateTypeId())));
            saveSyncRecord.add(record);
        }
        if (holidayChanged) {
            DynamicObject record = getBaseSyncRecordDy(oldEntry, now, userId, workSchedule);
            record.set("synctype", "C");
            record.set("syncbefore", this.getHolidayName(holidayNameMap, oldEntry.getString("holidayid")));
            record.set("syncafter", this.getHolidayName(holidayNameMap, newEntry.getHolidayId()));
            saveSyncRecord.add(record);
            //设置新的节假日
            oldEntry.set("holidayid", newEntry.getHolidayId() == null ? " " : newEntry.getHolidayId());
        }
    }

    /**
     * Fills the fields every log record shares: the schedule id from the entry's fid, the schedule
     * number and name, the calendar model id and name, the creating organization, the entry's
     * workdate as syncdate, and one timestamp and user for both creator and modifier.
     * calendarmodelfid is an empty calendar model object with only its id set to the model's
     * sourcevid.
     */
    private DynamicObject getBaseSyncRecordDy(DynamicObject oldEntry, Date now, long userId,
            DynamicObject workSchedule) {
        DynamicObject record = syncRecordHelper.generateEmptyDynamicObject();
        record.set("workschedule", oldEntry.getLong("fid"));
        record.set("number", workSchedule.getString("number"));
        record.set("name", workSchedule.getString("name"));
        record.set("calendarmodel", workSchedule.getLong("calendarmodel.id"));
        DynamicObject calendarModel = CALENDAR_MODEL_HELPER.generateEmptyDynamicObject();
        calendarModel.set("id", workSchedule.getLong("calendarmodel.sourcevid"));
        record.set("calendarmodelfid", calendarModel);
        record.set("calname", workSchedule.getString("calendarmodel.name"));
        record.set("createorg", workSchedule.getDynamicObject("createorg"));
        record.set("syncdate", oldEntry.getDate("workdate"));
        record.set("createtime", now);
        record.set("modifytime", now);
        record.set("creator", userId);
        record.set("modifier", userId);
        return record;
    }


    /**
     * Loads the stored entries of all selected schedules, limited to startdate through enddate
     * inclusive unless syncalldate is set, and groups them by fid. A schedule with no matching
     * entries has no key in the map.
     */
    private Map<Long, List<DynamicObject>> queryEntryOldList() {
        Map<String, Object> cusMap = this.getView().getFormShowParameter().getCustomParams();
        List<Long> ids = (List) cusMap.get("ids");

        DynamicObject dataEntity = this.getModel().getDataEntity();

        boolean syncAll = dataEntity.getBoolean("syncalldate");

        QFilter qFilter = new QFilter("fid", "in", ids);
        QFilter[] qFilters;
        if (syncAll) {
            qFilters = new QFilter[]{qFilter};
        } else {
            Date startDate = dataEntity.getDate("startdate");
            Date endDate = dataEntity.getDate("enddate");
            QFilter startDateFilter = new QFilter("workdate", ">=", startDate);
            QFilter endDateFilter = new QFilter("workdate", "<=", endDate);
            qFilters = new QFilter[]{qFilter, startDateFilter, endDateFilter};
        }
        DynamicObject[] entryList = this.workScheduleEntryHelper.loadDynamicObjectArray(qFilters);
        return Arrays.stream(entryList).collect(Collectors.groupingBy(dy -> dy.getLong("fid")));
    }

    /**
     * Holiday ids are stored as a comma-separated string; each part is parsed as a Long and mapped
     * to its name. The names go into a set, so a repeated name appears once and the order is not
     * fixed; for example "3,7" gives the names of holidays 3 and 7 joined by a comma. Empty input
     * gives the localized placeholder for none.
     */
    private String getHolidayName(Map<Long, String> holidayNameMap, String holidayStr) {

        if (HRStringUtils.isEmpty(holidayStr)) {
            return ResManager.loadKDString("无", "WorkSyncEdit_11", "wtc-wtbd-formplugin");
        }
        Set<String> holidayName = Arrays.stream(holidayStr.split(",")).map(str -> holidayNameMap.get(Long.valueOf(str))).collect(Collectors.toSet());
        return String.join(",", holidayName);
    }

    /**
     * Replaces a missing or empty name with the localized placeholder for none, so the before and
     * after fields of a log record always hold display text.
     */
    private String nullToWu(String str) {
        if (HRStringUtils.isEmpty(str)) {
            return ResManager.loadKDString("无", "WorkSyncEdit_11", "wtc-wtbd-formplugin");
        } else {
            return str;
        }
    }
}
