/*
 * Backs a batch entry form for work schedules. Header fields (creating organisation, time zone,
 * calendar rule, generation start and end dates) are shared by all rows, and each entry row
 * (number, name, shift mode, base date, holiday portfolios, optional revision data) becomes one
 * wtbd_workschedule record. beforeDoOperation validates the form and cancels bad operations;
 * afterDoOperation then either builds and saves one record per row or opens a read-only preview of
 * the selected row. The dateTypeAdjMap field is shared state: toSave or toPreview must load it
 * before genWorkScheduleEntry reads it. Results are shown as a notification, a fresh form or an
 * operation-result dialog.
 */
package kd.wtc.wtbd.fromplugin.web.workschedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbd.business.workschedule.WorkScheduleHelper;
import kd.wtc.wtbd.business.workschedule.WorkScheduleService;
import kd.wtc.wtbd.common.entity.workschedule.WorkScheduleEntryGenParam;
import kd.wtc.wtbd.common.entity.workschedule.WorkScheduleNewEntry;
import kd.wtc.wtbd.common.entity.workschedule.WorkScheduleNewEntryVo;
import kd.wtc.wtbd.fromplugin.util.WorkScheduleFormHelper;
import kd.wtc.wtbs.business.workschedule.datetypeadj.DateTypeAdjService;
import kd.wtc.wtbs.common.model.workschdule.datetypeadj.DateTypeAdj;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;

/**
 * @Description 工作日程表批量录入界面插件
 */
public class BatchWorkScheduleEdit extends HRDataBaseEdit {

    /**
     * Queries existing wtbd_workschedule records for the two duplicate checks run before a save.
     */
    private final HRBaseServiceHelper workScheduleHelper = new HRBaseServiceHelper("wtbd_workschedule");
    /**
     * Date-type adjustments keyed by id. It stays null until toPreview loads one id or toSave
     * loads the ids of all rows, and each load replaces the whole map. genWorkScheduleEntry
     * dereferences it, so calling that method before either load throws NullPointerException.
     */
    private Map<Long, DateTypeAdj> dateTypeAdjMap;

    /**
     * When this form is opened with a non-empty successMsg custom parameter, a success
     * notification is shown once the new data is created. openAddNew sets that parameter, so a
     * form reopened after save-and-new reports the earlier save.
     */
    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        String successMsg = (String) this.getView().getFormShowParameter().getCustomParam("successMsg");
        if (HRStringUtils.isNotEmpty(successMsg)) {
            this.getView().showSuccessNotification(successMsg);
        }

    }

    /**
     * The four save-like keys run the name check, then the number/organisation check, then
     * isLegal. The || short-circuits, so the first failing check cancels the operation and later
     * checks do not run, and the user sees one message. The "new" key is always cancelled and
     * replaced by openAddNew. Keys not listed pass through unchanged.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        switch (operateKey) {
            case "batch_save":
            case "batch_submit":
            case "batch_submitandaudit":
            case "bar_saveandnew":
                if (!isLegalNameRepeat() || !isLegalNumberAndOrgRepeat() || !isLegal()) {
                    args.setCancel(true);
                }
                break;
            case "preview":
                if (!isLegalPreview()) {
                    args.setCancel(true);
                }
                break;
            case "new":
                // The default "new" is cancelled so the form can be reopened through openAddNew
                // with its custom parameters.
                args.setCancel(true);
                this.openAddNew();
                break;
            default:
                // do nothing
        }
    }

    /**
     * Reopens this batch form inside the current page in add-new state. It copies the parent page
     * id and the useorgId custom parameter from the current form, so the replacement keeps the
     * same parent and use organisation.
     */
    private void openAddNew() {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("wtbd_batchworkschedule");
        showParameter.getOpenStyle().setShowType(ShowType.InCurrentForm);
        // 父页面id
        showParameter.setParentPageId(this.getView().getFormShowParameter().getParentPageId());
        // 使用组织
        showParameter.setCustomParam("useorgId", this.getView().getFormShowParameter().getCustomParam("useorgId"));
        // 保存成功
        showParameter.setCustomParam("successMsg",
            ResManager.loadKDString("保存成功。", "BatchWorkScheduleEdit_16", "wtc-wtbd-formplugin"));
        showParameter.setStatus(OperationStatus.ADDNEW);
        showParameter.setBillStatus(BillOperationStatus.ADDNEW);
        // 批量新增工作日程表
        showParameter.setCaption(ResManager.loadKDString("批量新增工作日程表", "WorkScheduleList_0", "wtc-wtbd-formplugin"));
        this.getView().showForm(showParameter);
    }

    /**
     * Fails when the entry is empty, when two rows share a worknumber, or when any stored record
     * already has one of those numbers under the header's creating organisation. For example, rows
     * A01, A02, A01 stop at the third row and report A01. The database check reports only the
     * first record returned.
     */
    private boolean isLegalNumberAndOrgRepeat() {
        IDataModel model = this.getModel();
        DynamicObject dataEntity = model.getDataEntity();
        // createorg is read with getLong below without a null check, so this check expects the
        // header's creating organisation to be filled.
        DynamicObject createOrgDyn = dataEntity.getDynamicObject("createorg");
        DynamicObjectCollection entryList = this.getModel().getEntryEntity("entryentity");
        if (CollectionUtils.isEmpty(entryList)) {
            this.getView().showTipNotification(
                ResManager.loadKDString("批量工作日程表中至少需要录入一行数据。", "BatchWorkScheduleEdit_0", "wtc-wtbd-formplugin"));
            return false;
        }

        // Numbers are compared as exact strings. Two rows with the same blank number also count as
        // a repeat.
        Set<String> numberSet = new HashSet<>(entryList.size());
        for (DynamicObject entryInfo : entryList) {
            if (numberSet.contains(entryInfo.getString("worknumber"))) {
                this.getView().showTipNotification(
                    ResManager.loadKDString("%s: “编码”、“创建组织” 的组合值与其他表单重复，请至少修改一项。", "BatchWorkScheduleEdit_1",
                        "wtc-wtbd-formplugin", entryInfo.getString("worknumber")));
                return false;
            }
            numberSet.add(entryInfo.getString("worknumber"));
        }

        QFilter numberFilter = new QFilter("number", "in", numberSet);
        QFilter createOrgFilter = new QFilter("createorg", "=", createOrgDyn.getLong("id"));
        // One query covers every number in the batch. The number filter is AND-ed with the
        // organisation filter, so the same number under another organisation passes.
        DynamicObject[] numberQuery = workScheduleHelper.query("id,name,number", new QFilter[] {numberFilter.and(createOrgFilter)});
        if (numberQuery != null && numberQuery.length > 0) {
            this.getView().showTipNotification(
                ResManager.loadKDString("%s: “编码”、“创建组织” 的组合值与其他表单重复，请至少修改一项。", "BatchWorkScheduleEdit_1",
                    "wtc-wtbd-formplugin", numberQuery[0].getString("number")));
            return false;
        }
        return true;
    }

    /**
     * Does the same two-step check on workname: first for repeats between rows, then against
     * stored records. The stored-record query has no organisation filter, so a name used under any
     * organisation fails. On failure the first repeated name found is shown.
     */
    private boolean isLegalNameRepeat() {
        DynamicObjectCollection entryList = this.getModel().getEntryEntity("entryentity");
        Set<String> nameSet = new HashSet<>(entryList.size());
        for (DynamicObject entryInfo : entryList) {
            if (nameSet.contains(entryInfo.getString("workname"))) {
                this.getView().showTipNotification(
                    ResManager.loadKDString("%s: “名称” 已存在。", "BatchWorkScheduleEdit_2", "wtc-wtbd-formplugin", entryInfo.getString("workname")));
                return false;
            }
            nameSet.add(entryInfo.getString("workname"));
        }

        // The IN filter takes every distinct name in the batch in one query.
        DynamicObject[] nameQuery = workScheduleHelper.query("id,name,number", new QFilter[] {new QFilter("name", "in", nameSet)});
        if (nameQuery != null && nameQuery.length > 0) {
            this.getView().showTipNotification(
                ResManager.loadKDString("%s: “名称” 已存在。", "BatchWorkScheduleEdit_2", "wtc-wtbd-formplugin", nameQuery[0].getString("name")));
            return false;
        }
        return true;
    }

    /**
     * Rejects the batch when any row's base date is later than the header's generation start date,
     * then defers to isLegalStartAndEndDate. For example, a base date on the 10th with a start on
     * the 5th fails. A row with no base date, or a header with no start date, passes this step.
     */
    private boolean isLegal() {
        Date genStartTime = this.getModel().getDataEntity().getDate("genstarttime");
        DynamicObjectCollection entry = this.getModel().getEntryEntity("entryentity");
        // findFirst stops at the first row that fails. isLegalBaseDate is evaluated for rows up to
        // that point only.
        DynamicObject baseDateDyn = entry.stream().filter(dy -> !this.isLegalBaseDate(dy, genStartTime)).findFirst().orElse(null);
        if (null != baseDateDyn) {
            this.getView().showErrorNotification(ResManager.loadKDString("生成开始日期不能早于基准日期。", "BatchWorkScheduleEdit_3", "wtc-wtbd-formplugin"));
            return false;
        }
        return this.isLegalStartAndEndDate();
    }

    /**
     * Checks the header dates in three steps: both present, start not after end, and span within
     * the limit from WorkScheduleHelper. Missing-date labels are gathered into sbr so one message
     * lists both. For example, both missing gives the start label, separator, end label,
     * separator. The trailing separator is then removed before the message is shown.
     */
    private boolean isLegalStartAndEndDate() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Date genStartTime = dataEntity.getDate("genstarttime");
        Date genEndTime = dataEntity.getDate("genendtime");
        StringBuilder sbr = new StringBuilder();
        boolean isLegalGenStartDate = this.isLegalGenStartDate(sbr);
        boolean isLegalGenEndDate = this.isLegalGenEndDate(sbr);
        if (!isLegalGenStartDate || !isLegalGenEndDate) {
            // This is reached only when at least one check returned false, and each false result
            // appended a label plus one separator, so sbr is never empty here.
            sbr.deleteCharAt(sbr.length() - 1);
            this.getView().showErrorNotification(ResManager.loadKDString("请填写“%s”。", "BatchWorkScheduleEdit_21", "wtc-wtbd-formplugin", sbr.toString()));
            return false;
        }
        // Equal start and end times are accepted because the comparison is strict.
        if (genStartTime.getTime() > genEndTime.getTime()) {
            this.getView().showErrorNotification(ResManager.loadKDString("生成结束日期不能早于生成开始日期。", "BatchWorkScheduleEdit_4", "wtc-wtbd-formplugin"));
            return false;
        }
        // The same configured limit is passed to isExceed and inserted into the %1$s placeholder
        // of the message.
        if (WorkScheduleService.isExceed(genStartTime, genEndTime, WorkScheduleHelper.getWorkSchLengthLimit())) {
            this.getView().showErrorNotification(String.format(
                    ResManager.loadKDString("最早生成日期至最晚结束日期默认设置不可超过%1$s年，可在系统参数中修改该设置。", "WorkScheduleEdit_3",
                            "wtc-wtbd-formplugin"),
                WorkScheduleHelper.getWorkSchLengthLimit()));
            return false;
        }
        return true;
    }

    /**
     * Compares one row's base date with the given start date. It returns true when either date is
     * null, and a base date equal to the start date also passes because the comparison is strict.
     */
    private boolean isLegalBaseDate(DynamicObject curr, Date startDate) {
        if (curr.getDate("basedate") != null && startDate != null && curr.getDate("basedate").getTime() > startDate.getTime()) {
            this.getView().showErrorNotification(ResManager.loadKDString("生成开始日期不能早于基准日期。", "BatchWorkScheduleEdit_3", "wtc-wtbd-formplugin"));
            return false;
        }
        return true;
    }

    /**
     * Validates only the currently selected entry row, which is the one toPreview shows. All eight
     * presence checks are called before their results are combined, so every missing field adds
     * its label and the message lists them all. A negative row index means no row is selected, and
     * the method stops there.
     */
    private boolean isLegalPreview() {
        int index = this.getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObjectCollection entry = this.getModel().getEntryEntity("entryentity");
        if (index < 0) {
            this.getView().showTipNotification(
                ResManager.loadKDString("批量工作日程表中至少需要录入一行数据。", "BatchWorkScheduleEdit_0", "wtc-wtbd-formplugin"));
            return false;
        }
        DynamicObject curr = entry.get(index);

        StringBuilder sbr = new StringBuilder();
        boolean legalTimeZone = this.isLegalTimeZone(sbr);
        boolean isLegalCalendarModel = this.isLegalCalendarModel(sbr);
        boolean isLegalGenStartDate = this.isLegalGenStartDate(sbr);
        boolean isLegalGenEndDate = this.isLegalGenEndDate(sbr);
        boolean isLegalName = this.isLegalName(curr, sbr);
        boolean isLegalNumber = this.isLegalNumber(curr, sbr);
        boolean isLegalShiftMode = this.isLegalShiftMode(curr, sbr);
        boolean isLegalBaseDate = this.isLegalBaseDate(curr, sbr);

        // The checks are evaluated into locals first because putting the calls directly into this
        // && chain would stop at the first failure and drop later labels.
        boolean nullCheck = legalTimeZone && isLegalCalendarModel && isLegalBaseDate && isLegalGenStartDate && isLegalGenEndDate && isLegalName && isLegalNumber && isLegalShiftMode;

        if (!nullCheck) {
            // Removes the separator left by the last label so the fixed prompt follows the list
            // directly.
            if (sbr.toString().endsWith("、")) {
                sbr.deleteCharAt(sbr.length() - 1);
            }
            sbr.append(ResManager.loadKDString("请先填写必填字段，再点击“预览”按钮。", "BatchWorkScheduleEdit_6", "wtc-wtbd-formplugin"));
            this.getView().showErrorNotification(sbr.toString());
            return false;
        }
        Date genStartTime = this.getModel().getDataEntity().getDate("genstarttime");
        // isLegalStartAndEndDate checks the dates' presence again, which already passed here, then
        // their order and span. The base-date comparison runs only when that passes.
        return this.isLegalStartAndEndDate() && this.isLegalBaseDate(curr, genStartTime);
    }

    /**
     * Each presence check below appends its localized label plus a 、 separator to sbr when the
     * value is missing and returns false. The callers rely on that separator format when they
     * trim.
     */
    private boolean isLegalTimeZone(StringBuilder sbr) {
        DynamicObject timeZoneDyn = this.getModel().getDataEntity().getDynamicObject("timezoneid");
        if (timeZoneDyn == null) {
            sbr.append(ResManager.loadKDString("地区/时区", "BatchWorkScheduleEdit_7", "wtc-wtbd-formplugin")).append('、');
            return false;
        }
        return true;
    }

    private boolean isLegalCalendarModel(StringBuilder sbr) {
        DynamicObject calendarModelDyn = this.getModel().getDataEntity().getDynamicObject("calendarmodel");
        if (calendarModelDyn == null) {
            sbr.append(ResManager.loadKDString("日历生成规则", "BatchWorkScheduleEdit_8", "wtc-wtbd-formplugin")).append('、');
            return false;
        }
        return true;
    }

    private boolean isLegalGenStartDate(StringBuilder sbr) {
        Date startDate = this.getModel().getDataEntity().getDate("genstarttime");
        if (startDate == null) {
            sbr.append(ResManager.loadKDString("生成开始日期", "BatchWorkScheduleEdit_9", "wtc-wtbd-formplugin")).append('、');
            return false;
        }
        return true;
    }

    private boolean isLegalGenEndDate(StringBuilder sbr) {
        Date endDate = this.getModel().getDataEntity().getDate("genendtime");
        if (endDate == null) {
            sbr.append(ResManager.loadKDString("生成结束日期", "BatchWorkScheduleEdit_10", "wtc-wtbd-formplugin")).append('、');
            return false;
        }
        return true;
    }

    private boolean isLegalName(DynamicObject currDyn, StringBuilder sbr) {
        String name = currDyn.getString("workname");
        if (HRStringUtils.isEmpty(name)) {
            sbr.append(ResManager.loadKDString("名称", "BatchWorkScheduleEdit_11", "wtc-wtbd-formplugin")).append('、');
            return false;
        }
        return true;
    }

    private boolean isLegalShiftMode(DynamicObject currDyn, StringBuilder sbr) {
        DynamicObject shiftModeDyn = currDyn.getDynamicObject("shiftmode");
        if (shiftModeDyn == null) {
            sbr.append(ResManager.loadKDString("轮班规则", "BatchWorkScheduleEdit_12", "wtc-wtbd-formplugin")).append('、');
            return false;
        }
        return true;
    }

    private boolean isLegalNumber(DynamicObject currDyn, StringBuilder sbr) {
        String number = currDyn.getString("worknumber");
        if (HRStringUtils.isEmpty(number)) {
            sbr.append(ResManager.loadKDString("编码", "BatchWorkScheduleEdit_13", "wtc-wtbd-formplugin")).append('、');
            return false;
        }
        return true;
    }

    /**
     * This overload takes a StringBuilder and only tests that the row has a base date. The Date
     * overload above compares the base date with the start date instead.
     */
    private boolean isLegalBaseDate(DynamicObject currDyn, StringBuilder sbr) {
        Date baseDate = currDyn.getDate("basedate");
        if (baseDate == null) {
            sbr.append(ResManager.loadKDString("基准日期", "BatchWorkScheduleEdit_14", "wtc-wtbd-formplugin")).append('、');
            return false;
        }
        return true;
    }

    /**
     * The save-like keys do the real work only when the framework operation succeeded and isLegal
     * passes again. Each batch key is mapped to the operation run on wtbd_workschedule, and
     * bar_saveandnew becomes a plain save flagged for reopening. The "preview" key opens the
     * preview, which beforeDoOperation has already validated.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        switch (operateKey) {
            case "batch_save":
            case "batch_submit":
            case "batch_submitandaudit":
            case "bar_saveandnew":
                boolean isSaveNew = false;
                // isLegal runs again here, so its checks and messages also apply after the
                // operation.
                if (args.getOperationResult().isSuccess() && this.isLegal()) {
                    switch (operateKey) {
                        case "batch_save":
                            operateKey = "save";
                            break;
                        case "batch_submit":
                            operateKey = "submit";
                            break;
                        case "batch_submitandaudit":
                            operateKey = "submitandaudit";
                            break;
                        case "bar_saveandnew":
                            operateKey = "save";
                            isSaveNew = true;
                            break;
                        default:
                            break;
                    }
                    Map<String, Object> resultMap = this.toSave(operateKey);
                    // The key is changed only after toSave, because toSave must pass "save" to
                    // executeOperate, while showForm needs "saveandnew" to trigger the reopen.
                    if (isSaveNew) {
                        operateKey = "saveandnew";
                    }
                    this.showForm(resultMap, operateKey);
                }
                break;
            case "preview":
                this.toPreview();
                break;
            default:
                break;
        }
    }

    /**
     * Uses the selected row, which isLegalPreview has already required, and loads only that row's
     * date-type adjustment into dateTypeAdjMap before generating the entries. The generated record
     * is shown in a modal at 90% size in view status and is not saved here.
     */
    private void toPreview() {
        int index = this.getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObjectCollection entry = this.getModel().getEntryEntity("entryentity");
        DynamicObject currDy = entry.get(index);

        // The dotted path reads the adjustment id through the row's shift mode reference.
        long adjId = currDy.getLong("shiftmode.datetypeadj.id");
        dateTypeAdjMap = DateTypeAdjService.getInstance().getDateTypeAdjMap(Collections.singletonList(adjId));

        DynamicObject workSchedule = this.buildWorkScheduleInfoForPreview(currDy);

        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("wtbd_workschedule");
        showParameter.setShowTitle(true);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.setBillStatus(BillOperationStatus.VIEW);
        // The unsaved record built for the preview is handed to the opened form as a custom
        // parameter under this key.
        showParameter.setCustomParam("wtbd_batchworkschedule", workSchedule);
        // 预览
        showParameter.setCaption(ResManager.loadKDString("预览", "BatchWorkScheduleEdit_15", "wtc-wtbd-formplugin"));
        StyleCss style = new StyleCss();
        style.setHeight("90%");
        style.setWidth("90%");
        showParameter.getOpenStyle().setInlineStyleCss(style);
        this.getView().showForm(showParameter);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    /**
     * With no errors, the model is marked unchanged. Save-and-new then invokes "new", which
     * beforeDoOperation turns into openAddNew. Other operations notify and refresh the parent view
     * when there is one, then close this view. With errors, the result dialog gets counts from the
     * two lists. Because each validation message becomes its own error entry, one row with two
     * messages adds 2 to failnum and allnum.
     */
    private void showForm(Map<String, Object> resultMap, String operateKey) {
        List<Map<String, String>> successList = (List<Map<String, String>>) resultMap.get("successList");
        List<Map<String, String>> errorList = (List<Map<String, String>>) resultMap.get("errorList");
        if (CollectionUtils.isEmpty(errorList)) {
            this.getModel().setDataChanged(false);
            if (operateKey.equals("saveandnew")) {
                this.getView().invokeOperation("new");
            } else {
                // 保存成功。
                String showMsg = ResManager.loadKDString("保存成功。", "BatchWorkScheduleEdit_16", "wtc-wtbd-formplugin");
                if (this.getView().getParentView() != null) {
                    this.getView().getParentView().showSuccessNotification(showMsg);
                    this.getView().getParentView().invokeOperation("refresh");
                    this.getView().sendFormAction(this.getView().getParentView());
                }
                this.getView().close();
            }
        } else {
            FormShowParameter parameters = new FormShowParameter();
            parameters.setFormId("wtc_operationresult");
            parameters.getOpenStyle().setShowType(ShowType.Modal);
            parameters.setShowTitle(false);
            parameters.setCustomParam("operatename", this.getOperateName(operateKey));
            parameters.setCustomParam("allnum", String.valueOf(successList.size() + errorList.size()));
            parameters.setCustomParam("failnum", String.valueOf(errorList.size()));
            parameters.setCustomParam("oknum", String.valueOf(successList.size()));
            parameters.setCustomParam("failList", errorList);
            parameters.setCustomParam("successList", successList);
            parameters.setCustomParam("operatetype", operateKey);
            this.getView().showForm(parameters);
        }

    }

    /**
     * Maps an operation key to its localized display name. "save" and "saveandnew" share a name,
     * and unknown keys are returned unchanged.
     */
    private String getOperateName(String operateKey) {
        String operateName;
        switch (operateKey) {
            case "save":
            case "saveandnew":
                // 保存
                operateName = ResManager.loadKDString("保存", "BatchWorkScheduleEdit_17", "wtc-wtbd-formplugin");
                break;
            case "submit":
                // 提交
                operateName = ResManager.loadKDString("提交", "BatchWorkScheduleEdit_18", "wtc-wtbd-formplugin");
                break;
            case "submitandaudit":
                // 提交并生效
                operateName = ResManager.loadKDString("提交并生效", "BatchWorkScheduleEdit_19", "wtc-wtbd-formplugin");
                break;
            default:
                operateName = operateKey;
                break;
        }
        return operateName;
    }

    /**
     * Builds one row's record on top of getBaseDyn, generates its daily entries and validates
     * shift dates and overlaps. When there are messages, they are stored under the row's number
     * and the detail collection is left empty. The record is still returned so toSave can report
     * it. The number/organisation check has already made numbers unique within the batch, so
     * errorMap keys do not collide.
     */
    private DynamicObject buildWorkScheduleInfoForSave(DynamicObject entryDy, Map<String, List<String>> errorMap) {
        String number = entryDy.getString("worknumber");
        DynamicObject workSchedule = getBaseDyn();
        workSchedule.set("name", entryDy.getLocaleString("workname"));
        workSchedule.set("number", number);
        workSchedule.set("shiftmode", entryDy.getDynamicObject("shiftmode"));
        workSchedule.set("basedate", entryDy.getDate("basedate"));
        workSchedule.set("holidayportfolios", entryDy.getDynamicObjectCollection("holidayportfolios"));
        // The shift mode, base date and holiday portfolios must be set above first, because
        // genWorkScheduleEntry reads them back from workSchedule.
        List<WorkScheduleNewEntry> entryList = this.genWorkScheduleEntry(workSchedule, entryDy);
        List<WorkScheduleNewEntryVo> voList = WorkScheduleFormHelper.batchConvert2VoList(entryList);
        List<String> messages = WorkScheduleFormHelper.validateShiftDates(voList);
        // Overlap messages are added to the date messages, so a row can report both kinds at once.
        messages.addAll(WorkScheduleFormHelper.validateShiftOverlap(voList));
        if (CollectionUtils.isNotEmpty(messages)) {
            errorMap.put(number, messages);
        } else {
            // 工作日程表明细
            DynamicObjectCollection dynamicObjects = workSchedule.getDynamicObjectCollection("wtbd_workscheduleentry");
            dynamicObjects.addAll(this.buildEntry(workSchedule, entryList));
        }
        return workSchedule;
    }

    /**
     * Same construction as the save variant but without shift validation, so the preview shows
     * generated entries even when saving them would be rejected.
     */
    private DynamicObject buildWorkScheduleInfoForPreview(DynamicObject entryDy) {
        DynamicObject workSchedule = getBaseDyn();
        workSchedule.set("name", entryDy.getLocaleString("workname"));
        workSchedule.set("number", entryDy.getString("worknumber"));
        workSchedule.set("shiftmode", entryDy.getDynamicObject("shiftmode"));
        workSchedule.set("basedate", entryDy.getDate("basedate"));
        workSchedule.set("holidayportfolios", entryDy.getDynamicObjectCollection("holidayportfolios"));
        // 工作日程表明细
        DynamicObjectCollection dynamicObjects = workSchedule.getDynamicObjectCollection("wtbd_workscheduleentry");
        List<WorkScheduleNewEntry> entryList = this.genWorkScheduleEntry(workSchedule, entryDy);
        dynamicObjects.addAll(this.buildEntry(workSchedule, entryList));
        return workSchedule;
    }

    /**
     * Loads the adjustments of all rows in one call, builds every record, then runs the operation
     * on one record at a time, so a failing record does not stop the others. Rows with build
     * messages are skipped and reported. The returned map holds successList (number, name) and
     * errorList (number, name, message).
     */
    private Map<String, Object> toSave(String operateKey) {
        DynamicObjectCollection entry = this.getModel().getEntryEntity("entryentity");
        Map<String, Object> resultMap = new HashMap<>(entry.size());
        List<Map<String, String>> successList = new ArrayList<>(entry.size());
        List<Map<String, String>> errorList = new ArrayList<>(entry.size());
        resultMap.put("successList", successList);
        resultMap.put("errorList", errorList);
        List<DynamicObject> workScheduleList = new ArrayList<>(entry.size());
        // Collecting into a set removes repeated ids when rows share an adjustment.
        Set<Long> adjIdSet = entry.stream().map(dy -> dy.getLong("shiftmode.datetypeadj.id")).collect(Collectors.toSet());
        dateTypeAdjMap = DateTypeAdjService.getInstance().getDateTypeAdjMap(adjIdSet);

        Map<String, List<String>> errorMap = Maps.newHashMap();
        entry.forEach(dy -> {
            DynamicObject workSchedule = this.buildWorkScheduleInfoForSave(dy, errorMap);
            // operateKey has already been mapped here, so save-and-new arrives as "save" and gets
            // no status change.
            if ("submit".equals(operateKey) || "submitandaudit".equals(operateKey)) {
                // Only the two submit variants set status "A" and enable "1" on the record before
                // the operation runs.
                workSchedule.set("status", "A");
                workSchedule.set("enable", "1");
            }
            workScheduleList.add(workSchedule);
        });

        for (DynamicObject obj : workScheduleList) {
            String number = obj.getString("number");
            // Looked up by number, which matches the key buildWorkScheduleInfoForSave used.
            if (CollectionUtils.isNotEmpty(errorMap.get(number))) {
                errorList.addAll(errorMap.get(number).stream().map(msg -> newErrorMap(obj, msg)).collect(Collectors.toList()));
                continue;
            }
            try {
                OperateOption operateOption = OperateOption.create();
                // Passes this form's app id to the operation as the currbizappid variable.
                operateOption.setVariableValue("currbizappid", this.getView().getFormShowParameter().getAppId());
                // Each call carries a single record, so its result applies to that record alone.
                OperationResult result = OperationServiceHelper.executeOperate(operateKey, "wtbd_workschedule", new DynamicObject[] {obj}, operateOption);
                if (result.isSuccess()) {
                    Map<String, String> map = new HashMap<>(10);
                    map.put("number", obj.getString("number"));
                    map.put("name", obj.getString("name"));
                    successList.add(map);
                } else {
                    // 验证未通过。
                    String message = result.getValidateResult().getValidateErrors().stream()
                        .map(err -> err.getAllErrorInfo().stream().map(OperateInfo::getMessage).collect(Collectors.joining())).collect(Collectors.joining());
                    errorList.add(newErrorMap(obj, message));
                }
            } catch (Exception e) {
                Map<String, String> map = new HashMap<>(10);
                map.put("number", obj.getString("number"));
                map.put("name", obj.getString("name"));
                // 未知异常。
                map.put("message", ResManager.loadKDString("未知异常。", "BatchWorkScheduleEdit_20", "wtc-wtbd-formplugin"));
                errorList.add(map);
            }
        }
        return resultMap;
    }

    /**
     * Creates an empty wtbd_workschedule object from metadata and copies the shared header values
     * onto it. floorgendate and ceilinggendate take the generation start and end. calendarmodelfid
     * takes the calendar rule's sourcevid, and creator is stored as an id that buildEntry reads
     * back with getLong. A new timestamp is taken on each call, so records in one batch may differ
     * in createtime.
     */
    private DynamicObject getBaseDyn() {
        Date now = new Date();
        IDataModel model = this.getModel();
        DynamicObject dataEntity = model.getDataEntity();
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType("wtbd_workschedule");
        DynamicObject workSchedule = new DynamicObject(mainEntityType);
        workSchedule.set("createorg", dataEntity.getDynamicObject("createorg"));
        workSchedule.set("timezoneid", dataEntity.getDynamicObject("timezoneid"));
        workSchedule.set("calendarmodel", dataEntity.getDynamicObject("calendarmodel"));
        workSchedule.set("calendarmodelfid", dataEntity.getLong("calendarmodel.sourcevid"));
        workSchedule.set("genstarttime", dataEntity.getDate("genstarttime"));
        workSchedule.set("genendtime", dataEntity.getDate("genendtime"));
        workSchedule.set("floorgendate", dataEntity.getDate("genstarttime"));
        workSchedule.set("ceilinggendate", dataEntity.getDate("genendtime"));
        workSchedule.set("ctrlstrategy", dataEntity.getString("ctrlstrategy"));
        workSchedule.set("description", dataEntity.getString("description"));
        workSchedule.set("creator", dataEntity.getLong("creator.id"));
        workSchedule.set("createtime", now);
        return workSchedule;
    }

    /**
     * Collects ids and dates from the record, builds the generation parameters, applies the row's
     * revision data as conflict date types, generates the entries and adjusts them for the shift
     * mode's date-type adjustment. The adjustment comes from dateTypeAdjMap, and Map.get gives
     * null when the id was not loaded.
     */
    private List<WorkScheduleNewEntry> genWorkScheduleEntry(DynamicObject workSchedule, DynamicObject entryDy) {
        long timezoneId = workSchedule.getLong("timezoneid.id");
        long calendarModelId = workSchedule.getLong("calendarmodel.id");
        long shiftModeId = workSchedule.getLong("shiftmode.id");
        Date genStartTime = workSchedule.getDate("genstarttime");
        Date baseDate = workSchedule.getDate("basedate");
        Date genEndTime = workSchedule.getDate("genendtime");
        List<Long> holidayPortfolioIdList = workSchedule.getDynamicObjectCollection("holidayportfolios").stream()
            .map(dynamicObject -> dynamicObject.getLong("fbasedataid_id")).collect(Collectors.toList());
        long dateTypeAdjId = workSchedule.getLong("shiftmode.datetypeadj.id");
        DateTypeAdj dateTypeAdj = dateTypeAdjMap.get(dateTypeAdjId);
        WorkScheduleEntryGenParam param = new WorkScheduleEntryGenParam(baseDate, genStartTime, genEndTime, timezoneId, calendarModelId, shiftModeId,
            holidayPortfolioIdList);
        String reviseDataStr = entryDy.getString("revisedata");
        if (HRStringUtils.isNotEmpty(reviseDataStr)) {
            // 修订数据：日期 -> 列表，取第二项作为冲突日期类型
            Map<Date, List<Long>> dateListMap = (Map<Date, List<Long>>) SerializationUtils.deSerializeFromBase64(reviseDataStr);
            // Each list must have at least two elements, because element index 1 is taken as the
            // date type. A shorter list throws IndexOutOfBoundsException. Keys come from an
            // existing map, so toMap cannot meet a duplicate.
            Map<Date, Long> dateTypeMap = dateListMap.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue().get(1)));
            param.setConflictDateTypeMap(dateTypeMap);
        }
        List<WorkScheduleNewEntry> workScheduleNewEntries = WorkScheduleHelper.genWorkSchedule(param);
        // Adjusts the generated list in place within the generation range.
        WorkScheduleHelper.adjWorkScheduleEntry(workScheduleNewEntries, genStartTime, genEndTime, dateTypeAdj);
        return workScheduleNewEntries;
    }

    /**
     * Turns each generated entry into a row of the wtbd_workscheduleentry entry type from the
     * record's metadata. Every row gets selfset 0 and the record's creator and create time, so all
     * rows of one record share them.
     */
    private List<DynamicObject> buildEntry(DynamicObject workSchedule, List<WorkScheduleNewEntry> entryList) {
        List<DynamicObject> resEntryList = new ArrayList<>(entryList.size());
        DataEntityPropertyCollection propertyCollection = workSchedule.getDataEntityType().getProperties();
        EntryProp entryProp = (EntryProp) propertyCollection.get("wtbd_workscheduleentry");
        EntryType entryType = (EntryType) entryProp.getItemType();
        for (WorkScheduleNewEntry newEntry : entryList) {
            DynamicObject entryObject = new DynamicObject(entryType);
            entryObject.set("workdate", newEntry.getWorkDate());
            entryObject.set("datetype", newEntry.getDateTypeId());
            entryObject.set("oridatetype", newEntry.getOriDateTypeId());
            entryObject.set("datepropertyid", newEntry.getDatePropertyId());
            entryObject.set("oridatepropertyid", newEntry.getOriDatePropertyId());
            entryObject.set("etimezoneid", newEntry.getEtimezoneid());
            entryObject.set("shiftid", newEntry.getShiftId());
            entryObject.set("holidayid", newEntry.getHolidayId());
            entryObject.set("weekday", newEntry.getWeekDay());
            entryObject.set("selfset", 0);
            entryObject.set("ecreatorid", workSchedule.getLong("creator"));
            entryObject.set("ecreatetime", workSchedule.getDate("createtime"));
            resEntryList.add(entryObject);
        }
        return resEntryList;
    }

    /**
     * Uses the same number and name keys as success entries, plus a message, matching the maps
     * built in toSave's exception path so the result dialog receives uniform entries.
     */
    private Map<String, String> newErrorMap(DynamicObject dynamicObject, String message) {
        Map<String, String> map = new HashMap<>(10);
        map.put("number", dynamicObject.getString("number"));
        map.put("name", dynamicObject.getString("name"));
        map.put("message", message);
        return map;
    }

}
