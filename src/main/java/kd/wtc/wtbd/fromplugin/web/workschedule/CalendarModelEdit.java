/*
 * Drives the edit form of a work-shift calendar template, which sets working days either as seven
 * weekday check boxes (mode "A") or as a cyclic grid in the H5 custom control "cusctrl" (mode
 * "B"). Field changes, data binding and finished operations all pass through
 * triggerWorkDaySetModeChange, which toggles panels and, in mode "B", rebuilds the grid from
 * "loopmode" and "loopfactor" as a comma-separated 0/1 string kept in "cycperiodtxt". Saving in
 * mode "B" takes two rounds: the click is cancelled, the grid is asked for its data, and
 * customEvent stores it, marks "IS_SYN" in the page cache and reruns the operation. Special-date
 * rows come from a modal dialog and are checked for order, a floor date and overlap before any
 * save.
 */
package kd.wtc.wtbd.fromplugin.web.workschedule;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbd.business.workschedule.WorkScheduleHelper;
import kd.wtc.wtbd.common.constants.workschedule.WorkSchKDString;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCOrgUnitServiceHelper;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * @Description：班次日历模版的编辑界面
 */
public class CalendarModelEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    /**
     * Bounds for "loopfactor": at most 52 when it counts weeks, at most 366 when it counts days,
     * and never below MINIMUM_LOOP_FACTOR.
     */
    private static final int MAX_WEEK_OF_YEAR = 52;
    private static final int MAX_DAY_OF_YEAR = 366;
    private static final int DAYS_OF_WEEK = 7;
    private static final int DEFAULT_WEEK_COUNT = 1;
    private static final int DEFAULT_DAY_COUNT = 7;
    private static final int MINIMUM_LOOP_FACTOR = 1;

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Restricts the F7 lookups registered in registerListener: holiday combinations to current
        // versions only, and date properties to the workday and off-day entries.
        String name = beforeF7SelectEvent.getProperty().getName();
        if ("holidaycombine".equals(name)) {
            QFilter qFilter = WTCHisServiceHelper.isCurrentVersion(true);
            beforeF7SelectEvent.setCustomQFilters(Collections.singletonList(qFilter));
        } else if ("dateprop".equals(name)) {
            QFilter qFilter = new QFilter("id", "in", Arrays.asList(
                    DateAttribute.WORKDAY.getId(),
                    DateAttribute.OFFDAY.getId()));
            beforeF7SelectEvent.setCustomQFilters(Collections.singletonList(qFilter));
        }
    }


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both lookup controls route their F7 selection to beforeF7Select on this plugin.
        BasedataEdit control = (BasedataEdit) getView().getControl("holidaycombine");
        control.addBeforeF7SelectListener(this);
        BasedataEdit datePropCtrl = (BasedataEdit) getControl("dateprop");
        datePropCtrl.addBeforeF7SelectListener(this);

    }

    /**
     * Editing counts as allowed whenever the history service does not report the view as locked;
     * the defaulting and clamping code below changes values only in that case.
     */
    private boolean isEditMode() {
        return !WTCHisService.isLock(this.getView());
    }

    private void initCustomControlIfNecessary(boolean resetCusCtrl) {
        DynamicObject dataEntity = this.getModel().getDataEntity();

        String workDaySetMode = dataEntity.getString("wrokdaysetmode");
        if (!"B".equals(workDaySetMode)) {
            return;
        }

        // Loop mode "A" counts in weeks and anything else in days, so three weeks give 21 cells
        // while 10 days give 10 cells.
        int loopFactor = dataEntity.getInt("loopfactor");
        String loopMode = dataEntity.getString("loopmode");

        int cellCount = loopMode.equals("A") ? DAYS_OF_WEEK * loopFactor : loopFactor;
        int argsType = 0;
        // Rows are the cell count divided by seven, rounded up: 10 day cells give 1 + 1 = 2 rows,
        // 21 week cells give 3.
        int argsRows = (cellCount / DAYS_OF_WEEK) + (cellCount % DAYS_OF_WEEK > 0 ? 1 : 0);
        int argsCols = DAYS_OF_WEEK;
        int argsStartIndex = 0;
        int argsEndIndex = cellCount - 1;
        String argsMode = loopMode.equals("A") ? "w" : "d";
        // A locked view sends a locked grid, so the user cannot change cells while the record is
        // not editable.
        boolean argsLock = !this.isEditMode();
        int[] argsCells = getCells(cellCount, resetCusCtrl);
        // A new int array holds zero, so the grid starts with cell 0 selected.
        int[] argsSelectedCells = new int[1];

        Map<String, Object> args = new HashMap<>(16);
        args.put("type", argsType);
        args.put("rows", argsRows);
        args.put("cols", argsCols);
        args.put("startindex", argsStartIndex);
        args.put("endindex", argsEndIndex);
        args.put("mode", argsMode);
        args.put("lock", argsLock);
        args.put("cells", argsCells);
        args.put("selectedCells", argsSelectedCells);

        Map<String, Object> returnData = new HashMap<>(16);
        returnData.put("event", "init");
        returnData.put("args", args);

        // The "init" event tells the H5 control to redraw itself with these arguments.
        this.setCustomCtrlReturnData(returnData);
    }

    /**
     * Builds the 0/1 cell array for the grid: defaults first, then, unless a reset is asked for,
     * the stored "cycperiodtxt" values. A non-positive count yields an empty array.
     */
    private int[] getCells(int cellCount, boolean resetCusCtrl) {
        int[] cells = null;
        if (cellCount <= 0) {
            return new int[0];
        }
        cells = new int[cellCount];
        // Cell 0 is always marked as a working day by default, which is the only default in day
        // mode.
        cells[0] = 1;
        DynamicObject dataEntity = this.getModel().getDataEntity();
        boolean isWeek = "A".equals(dataEntity.getString("loopmode"));
        //2、如果为第一次初始化呼出，则初始化为默认值，周就是周一到周五
        //如果是周，则默认周一到周五选中
        if (isWeek) {
            // Week mode marks the first five cells of each full week; for two weeks, cells 0-4 and
            // 7-11 become 1 and the rest stay 0.
            int count = cellCount / DAYS_OF_WEEK;
            int times;
            for (times = 0; times < count; times++) {
                int offset = times * DAYS_OF_WEEK;
                cells[offset] = 1;
                cells[offset + 1] = 1;
                cells[offset + 2] = 1;
                cells[offset + 3] = 1;
                cells[offset + 4] = 1;
            }

            // A trailing partial week gets at most five marked cells; when the count is a whole
            // number of weeks, offset already equals cellCount and nothing is set.
            int offset = times * DAYS_OF_WEEK;
            int end = Math.min(offset + 5, cellCount);
            while (offset < end) {
                cells[offset++] = 1;
            }

        }

        // A reset also clears the stored text, so old values sized for another grid cannot be read
        // back later.
        if (resetCusCtrl) {
            this.getModel().setValue("cycperiodtxt", null);
            return cells;
        }

        //1、从存在数据库中的控件的值转换为控件需要的格式
        String cusCtrlValue = dataEntity.getString("cycperiodtxt");
        if (HRStringUtils.isEmpty(cusCtrlValue)) {
            return cells;
        }

        String[] split = cusCtrlValue.split(",");
        // Stored values are used only if their count matches the grid; "1,0,1" fills a three-cell
        // grid, while a mismatched string leaves the defaults in place.
        if (split.length == cellCount) {
            for (int i = 0; i < cellCount; i++) {
                cells[i] = Integer.parseInt(split[i]);
            }
        }

        return cells;
    }


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Passing false keeps the stored grid values when the form first shows data.
        this.triggerWorkDaySetModeChange(false);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        switch (propName) {
            case "wrokdaysetmode":
                // A user switching the mode passes true, so the grid restarts from defaults.
                this.triggerWorkDaySetModeChange(true);
                break;
            case "loopmode":
                this.triggerLoopModeChange();
            case "loopfactor":
                this.triggerLoopFactorChange();
                break;
            default:
        }
    }

    private void triggerLoopModeChange() {
        DynamicObject dataEntity = getModel().getDataEntity();
        String loopMode = dataEntity.getString("loopmode");
        String workDaySetMode = dataEntity.getString("wrokdaysetmode");
        if (HRStringUtils.isEmpty(loopMode)) {
            return;
        }
        //限制取值
        if ("B".equals(workDaySetMode) && this.isEditMode()) {
            if (loopMode.equals("A")) {
                this.getModel().setValue("loopfactor", MINIMUM_LOOP_FACTOR);
            } else {
                this.getModel().setValue("loopfactor", DEFAULT_DAY_COUNT);
            }
        }

        this.initCustomControlIfNecessary(true);
    }

    private void triggerLoopFactorChange() {
        DynamicObject dataEntity = getModel().getDataEntity();
        String loopMode = dataEntity.getString("loopmode");
        int loopFactor = dataEntity.getInt("loopfactor");
        if (HRStringUtils.isEmpty(loopMode)) {
            return;
        }

        //限制取值
        if (loopMode.equals("A") && this.isEditMode()) {
            if (loopFactor > MAX_WEEK_OF_YEAR) {
                this.getModel().setValue("loopfactor", MAX_WEEK_OF_YEAR);
                return;
            } else if (loopFactor < MINIMUM_LOOP_FACTOR) {
                this.getModel().setValue("loopfactor", MINIMUM_LOOP_FACTOR);
                return;
            }
        }
        if (loopMode.equals("B") && this.isEditMode()) {
            if (loopFactor > MAX_DAY_OF_YEAR) {
                this.getModel().setValue("loopfactor", MAX_DAY_OF_YEAR);
                return;
            } else if (loopFactor < MINIMUM_LOOP_FACTOR) {
                this.getModel().setValue("loopfactor", MINIMUM_LOOP_FACTOR);
                return;
            }
        }
        // Only an in-range factor, or one changed while the view is locked, rebuilds the grid with
        // reset defaults.
        this.initCustomControlIfNecessary(true);
    }

    private void triggerWorkDaySetModeChange(boolean resetCusCtrl) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String workDaySetMode = dataEntity.getString("wrokdaysetmode");
        // Mode "A" shows the weekday check-box panel and hides the grid panels; mode "B" does the
        // reverse. Any other value changes nothing.
        switch (workDaySetMode) {
            case "A":
                this.setLoopModeAndFactorEnable(false);
                this.setFieldsVisible(false, "cuscycleflex", "fieldgrouppanelap");
                this.setFieldsVisible(true, "flexpanelap");
                break;
            case "B":
                // Entering grid mode while editable also sets the weekday check boxes to Monday to
                // Friday.
                this.setWeekLabelDefaultValue();
                this.setFieldsVisible(false, "flexpanelap");
                this.setFieldsVisible(true, "cuscycleflex", "fieldgrouppanelap");
                this.setLoopModeAndFactorEnable(true);
                this.initCustomControlIfNecessary(resetCusCtrl);
                break;
            default:
        }
    }

    private void setWeekLabelDefaultValue() {
        if (this.isEditMode()) {
            this.getModel().setValue("mon", Boolean.TRUE);
            this.getModel().setValue("tue", Boolean.TRUE);
            this.getModel().setValue("wed", Boolean.TRUE);
            this.getModel().setValue("thurs", Boolean.TRUE);
            this.getModel().setValue("fri", Boolean.TRUE);
            this.getModel().setValue("sat", Boolean.FALSE);
            this.getModel().setValue("sun", Boolean.FALSE);
        }
    }

    private void setLoopModeAndFactorEnable(boolean flag) {
        // Leaving grid mode while editable puts loop mode and factor back to one week and drops
        // the grid values; the must-input flag follows the argument even when the view is locked.
        if (!flag && this.isEditMode()) {
            this.getModel().setValue("loopmode", "A");
            this.getModel().setValue("loopfactor", MINIMUM_LOOP_FACTOR);
            // 清空自定义周期的工作日设置
            this.getModel().setValue("cycperiodtxt", null);
        }

        this.setFieldsMustInput(flag, "loopmode", "loopfactor");
    }

    @SuppressWarnings("unchecked")
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        DynamicObject dataEntity = getModel().getDataEntity();
        String operateKey = evt.getOperationKey();
        // Only "pullupwindows" and the save-like operations are handled; every other key passes
        // through untouched.
        switch (operateKey) {
            case "pullupwindows":
                //弹出特殊日期设置窗口
                pullUpNewSpecRuleWindows();
                return;
            case "save":
            case "saveandnew":
            case "submit":
            case "submitandaudit":
            case "confirmchange":
            case "confirmchangenoaudit":
                // "IS_SYN" is present only while customEvent reruns an operation after the grid
                // has sent its data; without it, grid mode cancels the click and asks the grid
                // first.
                String isSyn = this.getPageCache().get("IS_SYN");
                //当工作日设置为自定义/周期时，交给H5处理
                if (isSyn == null && "B".equals(dataEntity.getString("wrokdaysetmode"))) {
                    this.sendSynDataEvent(operateKey);
                    evt.setCancel(true);
                    return;
                }
                //做校验
                boolean illegal = this.isIllegal();
                if (illegal) {
                    // isIllegal returns true on failure, so true cancels the operation.
                    evt.setCancel(illegal);
                }

                break;
            default:
                return;
        }
    }

    /**
     * Runs the weekday check, the grid check and the special-date check in that order, stopping at
     * the first failure. Each failure removes "IS_SYN", so the next save asks the grid for fresh
     * data again.
     */
    private boolean isIllegal() {
        if (!this.isLegalWorkDaySetMode4Week()) {
            this.getPageCache().remove("IS_SYN");
            return true;
        }
        if (!this.isLegalWorkDaySetMode4Cus()) {
            this.getPageCache().remove("IS_SYN");
            return true;
        }
        if (!this.isLegalSpecialDayEntry()) {
            this.getPageCache().remove("IS_SYN");
            return true;
        }

        return false;
    }


    private boolean isLegalSpecialDayEntry() {
        // Passing true loads the entry rows too, which the special-date check reads.
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObjectCollection exEntry = dataEntity.getDynamicObjectCollection("exentryentity");
        if (!exEntry.isEmpty()) {
            //获取变更起始日期
            Date floorDate = WorkScheduleHelper.getFloorDate(WTCOrgUnitServiceHelper.getHRDefaultRootOrgId());
            TreeMap<Long, Long> treeMap = Maps.newTreeMap();
            int size = 0;
            for (DynamicObject entry : exEntry) {
                Date startDate = entry.getDate("startdate");
                Date endDate = entry.getDate("enddate");
                // Rows missing either date are skipped and take no part in the overlap check.
                if (startDate != null && endDate != null) {
                    //开始时间不能早于最早允许变更的起始日期
                    if (floorDate != null && startDate.before(floorDate)) {
                        String msg = ResManager.loadKDString("开始日期不能早于最早允许变更的日期%s。", "WorkSyncEdit_3", "wtc-wtbd-formplugin",
                                new Object[]{WTCInteDateUtil.formatDateBySysTzAndUserFmt(floorDate)});
                        this.getView().showErrorNotification(msg);
                        return false;
                    }
                    //开始日期不晚于结束日期
                    if (startDate.compareTo(endDate) <= 0) {
                        treeMap.put(startDate.getTime(), endDate.getTime());
                        size++;
                    } else {
                        this.getView().showErrorNotification(ResManager.loadKDString("开始日期不能晚于结束日期，请重新填写。", "CalendarModelEdit_0", "wtc-wtbd-formplugin", new Object[0]));
                        return false;
                    }
                }
            }

            //开始时间结束时间校验
            if (!this.validateTimeCross(treeMap, size)) {
                this.getView().showErrorNotification(WorkSchKDString.getTimePeriodCrossErrTip());
                return false;
            }

        }


        return true;
    }

    /**
     * Checks, over ranges sorted by start time in milliseconds, that each start is strictly after
     * the previous range's end. For example, 1–5 then 5–8 fails because the shared day overlaps,
     * while 1–5 then 6–8 passes.
     */
    private boolean validateTimeCross(TreeMap<Long, Long> timePairs, int size) {
        if (size != timePairs.size()) {
            return false;
        }
        long lastEndTime = 0;
        for (Map.Entry<Long, Long> pair : timePairs.entrySet()) {
            if (pair.getKey() <= lastEndTime) {
                return false;
            }
            lastEndTime = pair.getValue();
        }

        return true;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // After any operation the panels and the grid are refreshed from the stored values, not
        // reset.
        this.triggerWorkDaySetModeChange(false);
    }

    /**
     * Grid mode needs at least one "1" in the stored grid string, meaning at least one working
     * day; the other mode always passes here.
     */
    private boolean isLegalWorkDaySetMode4Cus() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        if (!"B".equals(dataEntity.getString("wrokdaysetmode"))) {
            return true;
        }
        String cusCtrlVal = dataEntity.getString("cycperiodtxt");
        boolean isLegal = cusCtrlVal.contains("1");
        if (!isLegal) {
            this.getView().showTipNotification(ResManager.loadKDString("工作日设置：至少需要选择一天作为工作日。",
                    "CalendarModelEdit_1", "wtc-wtbd-formplugin", new Object[0]));
        }
        return isLegal;
    }

    /**
     * Weekday mode needs at least one of the seven check boxes set; the other mode always passes
     * here.
     */
    private boolean isLegalWorkDaySetMode4Week() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        if (!"A".equals(dataEntity.getString("wrokdaysetmode"))) {
            return true;
        }
        boolean weekMon = dataEntity.getBoolean("mon");
        boolean weekTue = dataEntity.getBoolean("tue");
        boolean weekWed = dataEntity.getBoolean("wed");
        boolean weekThu = dataEntity.getBoolean("thurs");
        boolean weekFri = dataEntity.getBoolean("fri");
        boolean weekSat = dataEntity.getBoolean("sat");
        boolean weekSun = dataEntity.getBoolean("sun");
        boolean isLegal = weekMon || weekTue || weekWed || weekThu || weekFri || weekSat || weekSun;
        if (!isLegal) {
            this.getView().showTipNotification(ResManager.loadKDString("工作日设置：至少需要选择一天作为工作日。",
                    "CalendarModelEdit_1", "wtc-wtbd-formplugin", new Object[0]));
        }
        return isLegal;
    }


    @Override
    public void customEvent(CustomEventArgs eventArgs) {
        super.customEvent(eventArgs);
        String args = eventArgs.getEventArgs();
        String eventName = eventArgs.getEventName();
        if ("getData".equals(eventName)) {
            JSONObject jsonObj = (JSONObject) JSONObject.parse(args);
            // The grid sends its cells as a JSON array text; removing the brackets turns "[1,0,1]"
            // into "1,0,1", the format getCells parses back.
            String data = jsonObj.getString("data").replaceAll("\\[", "").replaceAll("]", "");
            this.getModel().setValue("cycperiodtxt", data);
            String operateKey = jsonObj.get("opType").toString();
            // With no operation key, the grid data is only stored and no validation or operation
            // follows.
            if (HRStringUtils.isEmpty(operateKey)) {
                return;
            }
            // Setting the flag makes beforeItemClick skip the grid round trip when the operation
            // is invoked again.
            this.getPageCache().put("IS_SYN", "IS_SYN");
            //H5数据同步后做校验，若校验没有问题，接着执行操作
            if (!this.isIllegal()) {
                this.getView().invokeOperation(operateKey);
                // The synced data is used up: the next save asks the grid again.
                this.getPageCache().remove("IS_SYN");
            }
            return;
        }
        // The remaining event names are notices from the grid that are shown to the user as tips.
        if ("delete".equals(eventName)) {
            this.getView().showTipNotification(ResManager.loadKDString("没有可删除的数据。", "CalendarModelEdit_2", "wtc-wtbd-formplugin",
                    new Object[0]));
        }
        if ("unselected".equals(eventName)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选单元格。", "CalendarModelEdit_3", "wtc-wtbd-formplugin", new Object[0]));
        }
        if ("workdaySeted".equals(eventName)) {
            this.getView().showTipNotification(ResManager.loadKDString("该单元格已是工作日。", "CalendarModelEdit_4", "wtc-wtbd-formplugin", new Object[0]));
        }
    }

    /**
     * 通知H5控件回传数据，回传后再执行指定操作
     *
     * @param opType 回传后要执行的操作
     */
    private void sendSynDataEvent(String opType) {
        Map<String, Object> returnData = new HashMap<>(16);
        returnData.put("event", "getData");
        returnData.put("args", opType);
        // The current nano time makes each request payload differ from the previous one, even for
        // the same operation.
        returnData.put("nanoTime", System.nanoTime());
        this.setCustomCtrlReturnData(returnData);
    }

    private void setCustomCtrlReturnData(Map<String, Object> returnData) {
        // The custom control is fetched by the key "cusctrl" and cast to CustomControl for every
        // message sent.
        CustomControl control = (CustomControl) this.getView().getControl("cusctrl");
        control.setData(returnData);
    }

    private void pullUpNewSpecRuleWindows() {
        FormShowParameter formShowParameter = new FormShowParameter();
        //指定要打开的表单Id
        formShowParameter.setFormId("wtbd_newspecrule");
        OpenStyle style = new OpenStyle();
        StyleCss cssValue = new StyleCss();
        cssValue.setWidth("700px");
        cssValue.setHeight("400px");
        style.setInlineStyleCss(cssValue);
        style.setShowType(ShowType.Modal);
        formShowParameter.setOpenStyle(style);
        // The modal show type is set on the style and then again on the parameter's open style;
        // both refer to the same dialog.
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // 将特殊日期条目信息传入弹窗
        DynamicObjectCollection exEntry = getModel().getEntryEntity("exentryentity");
        // The current special-date rows go to the dialog as a custom parameter.
        formShowParameter.setCustomParam("exentryentity", exEntry);
        //关闭回调的actionId为“newentry”，在closedCallBack里据此处理
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "newentry"));
        //弹出页面
        this.getView().showForm(formShowParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // A dialog closed without return data adds no rows.
        if (returnData == null) {
            return;
        }

        if ("newentry".equals(actionId)) {
            @SuppressWarnings("all")
            Map<String, Object> map = (Map<String, Object>) returnData;
            DynamicObject nsrDateProperty = (DynamicObject) map.get("dateproperty");
            DynamicObject nsrDateType = (DynamicObject) map.get("datetype");
            //获取新的特殊日期班制
            DynamicObjectCollection nsrEntry = (DynamicObjectCollection) map.get("entryentity");
            // Every returned row becomes a new special-date entry, and all of them share the
            // single date property and date type chosen in the dialog.
            for (DynamicObject row : nsrEntry) {
                int rowIdx = this.getModel().createNewEntryRow("exentryentity");
                this.getModel().setValue("startdate", row.getDate("startdate"), rowIdx);
                this.getModel().setValue("enddate", row.getDate("enddate"), rowIdx);
                this.getModel().setValue("dateprop", nsrDateProperty, rowIdx);
                this.getModel().setValue("datetype", nsrDateType, rowIdx);
            }
        }
    }


    /**
     * Shows or hides all named controls with one view call.
     */
    private void setFieldsVisible(boolean flag, String... fieldNames) {
        this.getView().setVisible(flag, fieldNames);
    }

    private void setFieldsMustInput(boolean flag, String... fieldNames) {
        // Each name must refer to a control that is a FieldEdit, since every control is cast
        // before the must-input flag is set.
        for (String fieldName : fieldNames) {
            ((FieldEdit) this.getControl(fieldName)).setMustInput(flag);

        }
    }

}
