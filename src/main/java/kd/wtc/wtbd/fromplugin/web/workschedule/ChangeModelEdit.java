/*
 * Lets a user move one or more work schedules onto a different calendar model and rebuilds their
 * day entries to match. When the form opens, schedule ids and an org passed by the caller fill the
 * entry grid, and the schedule picker then hides schedules already listed. A save is checked by
 * saveCheck before the operation and by afterCheck after it, and then a confirmation form opens.
 * confirmCallBack handles a Yes answer: toConfirmOperate recomputes the entries, and toSave writes
 * the schedules, the changed entries and one change record per schedule in a single transaction.
 * On success the parent view is refreshed and this view closes.
 */
package kd.wtc.wtbd.fromplugin.web.workschedule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbd.business.workschedule.WorkScheduleHelper;
import kd.wtc.wtbd.common.entity.workschedule.WorkScheduleNewEntry;
import kd.wtc.wtbs.business.workschedule.datetypeadj.DateTypeAdjService;
import kd.wtc.wtbs.common.model.workschdule.datetypeadj.DateTypeAdj;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * 工作日程表变更日历生成规则
 */
public class ChangeModelEdit extends WorkCalComEdit implements BeforeF7SelectListener {

    private static final Log log = LogFactory.getLog(WorkSyncEdit.class);

    /**
     * Builds the change records that toSave writes, one per schedule moved to a new calendar
     * model.
     */
    private static final HRBaseServiceHelper CHANGE_RECORD_HELPER = new HRBaseServiceHelper("wtbd_calchangerecord");

    /**
     * Used only to build empty calendar model objects that carry just an id, as references inside
     * a change record.
     */
    private static final HRBaseServiceHelper CALENDAR_MODEL_HELPER = new HRBaseServiceHelper("wtbd_calendarmodel");

    /**
     * Fields loaded in fillData so that each entry row can show the schedule's org, generation
     * range and current calendar model; saveCheck later reads calendarmodel.id from these rows.
     */
    private static final String WORK_SCH_FIELDS = "id,name,number,createorg.name,createorg.id," +
            "description,floorgendate,ceilinggendate,calendarmodel.name,calendarmodel.id";

    @Override
    public void registerListener(EventObject event) {
        // Hooks this plugin onto the schedule field's picker, so that beforeF7Select can narrow
        // the list it shows.
        super.registerListener(event);
        BasedataEdit parentEdit = this.getView().getControl("workschedule");
        parentEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        // Rows are filled before binding, so the grid first appears with the caller's schedules
        // already in it.
        this.fillData();
    }

    /**
     * 回填工作日程表和组织
     */
    private void fillData() {
        Map<String, Object> cusMap = this.getView().getFormShowParameter().getCustomParams();
        List<Long> ids = (List<Long>) cusMap.get("ids");
        // Without ids in the custom params the grid is left as it is and no org is set.
        if (CollectionUtils.isEmpty(ids)) {
            return;
        }
        DynamicObject[] dys = workScheduleHelper.query(WORK_SCH_FIELDS, new QFilter[]{
                new QFilter("id", "in", ids)
        });
        int size = dys.length;
        int rowCount = this.getModel().getEntryRowCount("entryentity");
        // Makes sure there are at least size rows. For example, with one existing row and three
        // schedules, max(3-1, 1) = 2 rows are added, giving rows 0 to 2. With one schedule and one
        // existing row, nothing is added.
        if (size != 1 || rowCount != 1) {
            this.getModel().batchCreateNewEntryRow("entryentity", Math.max(size - 1, 1));
        }
        // Each schedule i goes into row i, so row order follows the order of the query result.
        for (int i = size - 1; i >= 0; i--) {
            this.getModel().setValue("workschedule", dys[i], i);
        }
        String orgStr = (String) cusMap.get("org");
        // The org arrives as a string and is parsed to a long id. A value that is not numeric
        // makes parseLong throw.
        if (HRStringUtils.isNotEmpty(orgStr)) {
            this.getModel().setValue("org", Long.parseLong(orgStr));
        }
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // true is passed here, while the againtips operation passes false to the same inherited
        // method.
        this.operateTips(true);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        if ("closetips".equals(operateKey)) {
            this.getView().setVisible(Boolean.FALSE, "tipsflex");
        } else if ("againtips".equals(operateKey)) {
            this.operateTips(false);
        } else if ("save".equals(operateKey)) {
            // afterCheck stops here when any row has no schedule. The confirmation form is then
            // not opened, and no message is shown.
            if (!this.afterCheck()) {
                return;
            }
            Map<String, Object> cusMap = Maps.newHashMap();
            // The confirmation form receives this marker under confirmsync, which goes with the
            // confirmation form that confirmCallBack answers.
            cusMap.put("confirmsync", "PAGE_CALL_BACK_FROM_CHANGEMODAL");
            this.toConfirmForm(cusMap);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        if ("save".equals(source.getOperateKey())) {
            // Cancelling here stops the save operation before it runs. afterDoOperation then gets
            // nothing to act on.
            if (!this.saveCheck()) {
                args.setCancel(true);
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        if (HRStringUtils.equals(beforeF7SelectEvent.getProperty().getName(), "workschedule")) {
            DynamicObjectCollection dynamicObjects = this.getModel().getEntryEntity("entryentity");
            // Collects the schedule ids of all current rows and excludes them with a not in
            // filter, so that one schedule cannot be picked twice. Only the schedule field's
            // picker is filtered.
            if (!CollectionUtils.isEmpty(dynamicObjects)) {
                List<Long> ids = dynamicObjects.stream()
                        .map(dy -> dy.getLong("workschedule.id"))
                        .collect(Collectors.toList());
                QFilter qFilter = new QFilter("id", "not in", ids);
                formShowParameter.getListFilterParameter().getQFilters().add(qFilter);
            }
        }
    }

    /**
     * Only a Yes answer goes on. saveCheck runs again before anything is written. Any exception
     * from toConfirmOperate, including the date mismatch and a failed transaction, is logged and
     * shown as an error, and this view then stays open.
     */
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            if (this.saveCheck()) {
                try {
                    this.toConfirmOperate();
                } catch (Exception e) {
                    log.error(e);
                    this.getView().showErrorNotification(ResManager.loadKDString("变更失败，请重试",
                            "ChangeModelEdit_0", "wtc-wtbd-formplugin", new Object[0]));
                    return;
                }
                // sendFormAction pushes the parent's pending notification and refresh to the
                // client. Without a parent view, this view just closes.
                if (this.getView().getParentView() != null) {
                    this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("变更成功。",
                                        "ChangeModelEdit_1", "wtc-wtbd-formplugin", new Object[0]));
                    this.getView().getParentView().invokeOperation("refresh");
                    this.getView().sendFormAction(this.getView().getParentView());
                }
                this.getView().close();
            }
        }
    }

    /**
     * 变更日历生成规则真正执行操作
     */
    private void toConfirmOperate() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObject newCalModel = dataEntity.getDynamicObject("calendarmodel");
        // Rows whose schedule field is empty are skipped, so only rows with a schedule are
        // changed.
        List<Long> workScheduleIds = getModel().getEntryEntity("entryentity").stream()
                .filter(dy -> null != dy.getDynamicObject("workschedule"))
                .map(dy -> dy.getDynamicObject("workschedule").getLong("id"))
                .collect(Collectors.toList());

        List<DynamicObject> changeRecordList = new ArrayList<>(workScheduleIds.size());

        // 100 is only an initial capacity. The list collects the changed entries of every
        // schedule.
        List<DynamicObject> updateEntry = new ArrayList<>(100);
        List<DynamicObject> updateWorkSchedule = new ArrayList<>(workScheduleIds.size());

        // 查询工作日程表分录旧数据
        Map<Long, List<DynamicObject>> oldEntryMap = this.queryEntryOldList(workScheduleIds);

        // 获取工作日程表信息
        Map<Long, DynamicObject> workScheduleMap = getWorkSchedule(workScheduleIds);
        // 获取日期类型调整规则
        Set<Long> adjIdSet = workScheduleMap.values().stream()
                .map(dy -> dy.getLong("shiftmode.datetypeadj.id"))
                .collect(Collectors.toSet());
        // The adjustment rules are loaded once for all schedules and then looked up by each
        // schedule's shiftmode.datetypeadj.id.
        Map<Long, DateTypeAdj> dateTypeAdjMap =
                DateTypeAdjService.getInstance().getDateTypeAdjMap(adjIdSet);
        // 符合变更条件的工作日程表
        for (Long workScheduleId : workScheduleIds) {
            DynamicObject workSchedule = workScheduleMap.get(workScheduleId);
            // The old model is read before it is overwritten, because getChangeRecord needs it as
            // the previous value.
            DynamicObject oldCalModel = workSchedule.getDynamicObject("calendarmodel");
            workSchedule.set("calendarmodel", newCalModel);
            // calendarmodelfid takes the new model's sourcevid, not its id. getChangeRecord keeps
            // the same split between id and sourcevid.
            workSchedule.set("calendarmodelfid", newCalModel.getLong("sourcevid"));
            List<WorkScheduleNewEntry> newEntryList =
                    getNewEntry(workSchedule, getDateInfo(workSchedule, true));
            // 重新生成分录（用旧分录的班次信息，获取新的其它属性）
            List<DynamicObject> oldEntryList = oldEntryMap.get(workScheduleId);
            // Sorting by workdate lines old entry i up with new entry i. Each schedule must have
            // stored entries, and at least as many as were generated. Otherwise the get calls
            // below fail, and the error is caught in confirmCallBack.
            oldEntryList.sort(Comparator.comparing(dy -> dy.getDate("workdate")));
            long dateTypeAdjId = workSchedule.getLong("shiftmode.datetypeadj.id");
            DateTypeAdj dateTypeAdj = dateTypeAdjMap.get(dateTypeAdjId);
            for (int i = 0; i < newEntryList.size(); i++) {
                WorkScheduleNewEntry newEntry = newEntryList.get(i);
                DynamicObject oldEntry = oldEntryList.get(i);
                // The shifts come from the stored entries, so a schedule keeps its shifts while
                // the other day attributes come from the new calendar model.
                newEntry.setShiftId(oldEntry.getLong("shiftid"));
            }
            // 按日期类型调整规则调整新分录
            Date genStartTime = workSchedule.getDate("floorgendate");
            Date genEndTime = workSchedule.getDate("ceilinggendate");
            // The new entries are adjusted only within the schedule's stored generation range,
            // from floorgendate to ceilinggendate.
            WorkScheduleHelper.adjWorkScheduleEntry(newEntryList, genStartTime,
                    genEndTime, dateTypeAdj);
            // 校验无误，做数据更新
            long userId = RequestContext.get().getCurrUserId();
            Date now = new Date();
            for (int i = 0; i < newEntryList.size(); i++) {
                WorkScheduleNewEntry newEntry = newEntryList.get(i);
                DynamicObject oldEntry = oldEntryList.get(i);
                // The dates are compared to the millisecond. One mismatch throws before toSave
                // runs, so no schedule in the batch is written.
                if (newEntry.getWorkDate().getTime() !=
                        oldEntry.getDate("workdate").getTime()) {
                    log.error("变更日历生成规则，日期不匹配 newDat = {} ; oldDate = {}",
                            newEntry.getWorkDate(), oldEntry.getDate("workdate"));
                    throw new KDBizException(ResManager.loadKDString("日期不匹配。",
                            "ChangeModelEdit_2", "wtc-wtbd-formplugin", new Object[0]));
                }
                boolean holidayChanged = holidayChanged(newEntry, oldEntry);
                // 日期性质
                long datePropertyId = oldEntry.getLong("datepropertyid.id");
                boolean datePropertyChanged = idChanged(newEntry.getDatePropertyId(), datePropertyId);
                // 日期类型
                long dateTypeId = oldEntry.getLong("datetype.id");
                boolean dateTypeChanged = idChanged(newEntry.getDateTypeId(), dateTypeId);
                // 原始日期性质（节假日判断用）
                long oriDatePropertyId = oldEntry.getLong("oridatepropertyid.id");
                boolean oriDatePropertyChanged = idChanged(newEntry.getOriDatePropertyId(),
                        oriDatePropertyId);
                // 原始日期类型（节假日判断用）
                long oriDateTypeId = oldEntry.getLong("oridatetype.id");
                boolean oriDateTypeChanged = idChanged(newEntry.getOriDateTypeId(), oriDateTypeId);
                // An entry is queued for update only if at least one of the four date ids or the
                // holiday has changed. Unchanged days are not written.
                if (datePropertyChanged || oriDatePropertyChanged || dateTypeChanged
                        || oriDateTypeChanged || holidayChanged) {
                    // 设置变更
                    oldEntry.set("datepropertyid", newEntry.getDatePropertyId());
                    oldEntry.set("oridatepropertyid", newEntry.getOriDatePropertyId());
                    oldEntry.set("datetype", newEntry.getDateTypeId());
                    oldEntry.set("oridatetype", newEntry.getOriDateTypeId());
                    // A missing holiday is stored as a single space rather than as null.
                    oldEntry.set("holidayid",
                            newEntry.getHolidayId() == null ? " " : newEntry.getHolidayId());
                    updateEntry.add(oldEntry);
                }
            }
            // 生成变更记录
            changeRecordList.add(getChangeRecord(newCalModel, now, userId, workSchedule, oldCalModel));
            // 工作日程表
            updateWorkSchedule.add(workSchedule);
        }
        // All writes wait until every schedule has been processed, so a failure in the loop leaves
        // the stored data untouched.
        this.toSave(changeRecordList, updateEntry, updateWorkSchedule);
    }

    private void toSave(List<DynamicObject> changeRecordList,
                        List<DynamicObject> updateEntryList,
                        List<DynamicObject> updateWorkSchedule) {
        // The schedules, entries and change records are written in this order inside one required
        // transaction. Any failure marks it for rollback and is rethrown as a business exception,
        // and close in finally ends the handle on both paths.
        TXHandle txHandle = TX.required();
        try {
            workScheduleHelper.update(updateWorkSchedule.toArray(new DynamicObject[0]));
            workScheduleEntryHelper.update(updateEntryList.toArray(new DynamicObject[0]));
            CHANGE_RECORD_HELPER.save(changeRecordList.toArray(new DynamicObject[0]));
        } catch (Exception error) {
            log.error("CalModel sync WorkSchedule .....execute(..) error:", error);
            txHandle.markRollback();
            throw new KDBizException(ResManager.loadKDString("变更日历生成规则至工作日程表异常。",
                    "ChangeModelEdit_3", "wtc-wtbd-formplugin", new Object[0]));
        } finally {
            txHandle.close();
        }
    }

    /**
     * 后置校验，分录中工作日程表为空时则不可继续
     */
    private boolean afterCheck() {
        DynamicObjectCollection entry = this.getModel().getEntryEntity("entryentity");
        // Returns false as soon as one row has no schedule. With several rows, some of them blank,
        // saveCheck passes and this check is the one that stops the confirmation.
        DynamicObject nullWorkSchedule = entry.stream()
                .filter(dy -> null == dy.getDynamicObject("workschedule"))
                .findFirst().orElse(null);
        return nullWorkSchedule == null;
    }

    /**
     * 前置校验
     */
    private boolean saveCheck() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        long calModelId = dataEntity.getLong("calendarmodel.id");
        DynamicObjectCollection entry = this.getModel().getEntryEntity("entryentity");

        // The same message is shown for an empty grid and for a grid whose only row has no
        // schedule.
        if (CollectionUtils.isEmpty(entry)) {
            this.getView().showTipNotification(ResManager.loadKDString("已选工作日程表中至少需要录入一行数据",
                    "ChangeModelEdit_4", "wtc-wtbd-formplugin", new Object[0]));
            return false;
        }
        if (entry.size() == 1) {
            if (null == entry.get(0).getDynamicObject("workschedule")) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("已选工作日程表中至少需要录入一行数据",
                                "ChangeModelEdit_4", "wtc-wtbd-formplugin", new Object[0]));
                return false;
            }
        }
        // Rejects the save if any listed schedule already uses the chosen calendar model. For
        // example, with model id 10 selected and schedule B on model 10, the error names B. Only
        // the first such schedule is reported.
        DynamicObject find = entry.stream()
                .filter(dy -> null != dy.getDynamicObject("workschedule")
                        && calModelId == dy.getDynamicObject("workschedule").getLong("calendarmodel.id"))
                .findFirst().orElse(null);
        if (null != find) {
            String msg = ResManager.loadKDString("待分配的日历生成规则与“%s”"
                    + "日历生成规则相同，请重新选择。", "ChangeModelEdit_5", "wtc-wtbd-formplugin",
                    find.getDynamicObject("workschedule").getString("name"));
            this.getView().showErrorNotification(msg);
            return false;
        }
        return true;
    }

    /**
     * Left empty in this form, so the inherited call does nothing here.
     */
    @Override
    public void initTipOperate() {

    }

    private Map<Long, List<DynamicObject>> queryEntryOldList(List<Long> workScheduleIds) {
        // Loads every entry row of the given schedules and groups them by fid. A schedule without
        // entry rows gets no key, so a lookup for it returns null.
        QFilter qFilter = new QFilter("fid", "in", workScheduleIds);
        DynamicObject[] entryList = workScheduleEntryHelper.loadDynamicObjectArray(
                new QFilter[]{qFilter});
        return Arrays.stream(entryList)
                .collect(Collectors.groupingBy(dy -> dy.getLong("fid")));
    }

    /**
     * 获取变更记录
     */
    private DynamicObject getChangeRecord(DynamicObject newCalModel, Date now, long userId,
                                          DynamicObject workSchedule, DynamicObject oldCalModel) {
        // Each record keeps both the model id and a calendar model reference built from sourcevid,
        // for the old model and for the new one. The record also copies the model names and the
        // schedule's name, number and org, and it uses the caller's time and user for both the
        // create fields and the modify fields.
        DynamicObject changeRecord = CHANGE_RECORD_HELPER.generateEmptyDynamicObject();
        changeRecord.set("workschedule", workSchedule.getLong("id"));
        changeRecord.set("name", workSchedule.getString("name"));
        changeRecord.set("number", workSchedule.getString("number"));
        changeRecord.set("createorg", workSchedule.getDynamicObject("createorg"));
        changeRecord.set("precalrmodel", oldCalModel.getLong("id"));
        DynamicObject preCalModel = CALENDAR_MODEL_HELPER.generateEmptyDynamicObject();
        preCalModel.set("id", oldCalModel.getLong("sourcevid"));
        changeRecord.set("precalmodelfid", preCalModel);
        changeRecord.set("precalname", oldCalModel.getString("name"));
        changeRecord.set("aftercalrmodel", newCalModel.getLong("id"));
        DynamicObject afterCalModel = CALENDAR_MODEL_HELPER.generateEmptyDynamicObject();
        afterCalModel.set("id", newCalModel.getLong("sourcevid"));
        changeRecord.set("aftercalrmodelfid", afterCalModel);
        changeRecord.set("aftercalname", newCalModel.getString("name"));
        changeRecord.set("createtime", now);
        changeRecord.set("modifytime", now);
        changeRecord.set("creator", userId);
        changeRecord.set("modifier", userId);
        return changeRecord;
    }
}
