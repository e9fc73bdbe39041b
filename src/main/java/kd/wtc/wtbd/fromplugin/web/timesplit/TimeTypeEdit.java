/*
 * Drives an edit form whose "datatype" field picks either fixed periods ("2", rows in
 * fixtimeentity with second-of-day times and day tags) or custom per-weekday ranges ("3", up to
 * five slots per weekday, stored in weekentry). The page cache holds, under each weekday plus
 * "index", how many range slots that day shows; add and delete clicks, data binding, type switches
 * and the save sync all read or rewrite that count. afterBindData copies weekentry rows into the
 * per-day view fields. Before a save-like operation the code deletes the unselected type's
 * entries, writes the view fields back into weekentry, then validates, and may cancel the
 * operation.
 */
package kd.wtc.wtbd.fromplugin.web.timesplit;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbd.business.timesplit.Section;
import kd.wtc.wtbd.business.timesplit.SectionUtils;
import kd.wtc.wtbd.common.constants.TimeTypeConstants;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtbs.common.util.third.collect.Lists;

public class TimeTypeEdit extends HRDataBaseEdit implements TimeTypeConstants {

    /**
     * Operation keys that trigger entry cleanup, the weekentry sync and validation in
     * beforeDoOperation; any other operation skips all three.
     */
    private static final Set<String> opSet = new HashSet<>(
        Arrays.asList("save", "submit", "submitandaudit", "confirmchange", "confirmchangenoaudit"));

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Each weekday gets an add button; delete buttons are registered only for slots 2 to 5, so
        // slot 1 can never be removed by a click.
        for (int i = 0; i < WEEKDAYS.length; i++) {
            addClickListeners(WEEKDAYS[i] + "timeadd");
        }
        for (String prefix : DEL_PREFIX_LIST) {
            for (int i = 2; i <= 5; i++) {
                addClickListeners(prefix + i);
            }
        }
    }

    @Override
    public void initialize() {
        super.initialize();
        WTCPageCache pageCache = new WTCPageCache(getView());
        // Seeds each weekday's slot count with 0 only when the cache has none, so a count already
        // stored for this page is kept.
        for (int i = 0; i < WEEKDAYS.length; i++) {
            String weekDay = WEEKDAYS[i];
            Integer weekdayIndex = pageCache.get(weekDay + "index", Integer.class);
            if (null == weekdayIndex) {
                weekdayIndex = 0;
                pageCache.put(weekDay + "index", weekdayIndex);
            }
        }
    }

    private void addDayTime(String day) {
        WTCPageCache pageCache = new WTCPageCache(getView());
        Integer dayIndex = pageCache.get(day + "index", Integer.class);
        // Five is the slot ceiling, matching the start1..start5 and end1..end5 columns that the
        // sync writes.
        if (dayIndex == 5) {
            this.getView()
                .showTipNotification(ResManager.loadKDString("最多只能添加5个时段", "TimeTypeEdit_0",
                    "wtc-wtbd-formplugin", new Object[0]));
            return;
        } else {
            // The new slot number is the incremented count, e.g. a count of 2 becomes 3 and
            // reveals the "adddel3" bar and makes the "time3" field required for that day.
            dayIndex++;
            pageCache.put(day + "index", dayIndex);
        }
        String timeAdd = day + "adddel" + dayIndex;
        this.getView().setVisible(true, timeAdd);
        // 此刻该时段控件为必录项
        String fieldAdd = day + "time" + dayIndex;
        FieldEdit fieldEdit = this.getView().getControl(fieldAdd);
        fieldEdit.setMustInput(true);
    }

    private void delDayTime(String day, String delIndex) {
        WTCPageCache pageCache = new WTCPageCache(getView());
        Integer dayIndex = pageCache.get(day + "index", Integer.class);
        // The bar hidden is always the last visible one (the current count), not the clicked slot;
        // the clicked slot's place is filled by shifting later values up.
        String delKey = day + "adddel" + dayIndex;
        this.getView().setVisible(false, delKey);
        // 此刻该时段控件不再为必录项
        String fieldAdd = day + "time" + dayIndex;
        FieldEdit fieldEdit = this.getView().getControl(fieldAdd);
        fieldEdit.setMustInput(false);
        // 数据搬移
        transferData(day, Integer.valueOf(delIndex), dayIndex);
        // 数据清空
        String startTime = day + "range" + dayIndex + "_starttime";
        String endTime = day + "range" + dayIndex + "_endtime";
        this.getView().getModel().setValue(startTime, null);
        this.getView().getModel().setValue(endTime, null);

        // Nothing here stops the count from dropping below 1, but slot 1 has no registered delete
        // button.
        dayIndex--;
        pageCache.put(day + "index", dayIndex);
    }

    private void transferData(String day, Integer delIndex, Integer dayIndex) {
        IDataModel model = this.getView().getModel();
        // Copies slot i into slot i-1 for every slot after the deleted one; when the last slot
        // itself is deleted the loop runs zero times and only the clearing follows.
        for (int i = delIndex + 1; i <= dayIndex; i++) {
            String srcStartTime = day + "range" + i + "_starttime";
            String srcEndTime = day + "range" + i + "_endtime";
            String destStartTime = day + "range" + (i - 1) + "_starttime";
            String destEndTime = day + "range" + (i - 1) + "_endtime";
            model.setValue(destStartTime, model.getValue(srcStartTime));
            model.setValue(destEndTime, model.getValue(srcEndTime));
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        OperationStatus viewStatus = this.getView().getFormShowParameter().getStatus();
        // 默认加载时，隐藏【加】【减】按钮条
        for (String prefix : ADDDEL_PREFIX_LIST) {
            for (int i = 2; i <= 5; i++) {
                this.getView().setVisible(false, prefix + i);
            }
        }
        // 若状态为视图态，则隐藏【加/减】按钮条
        if (!OperationStatus.ADDNEW.equals(viewStatus)) {
            if (OperationStatus.VIEW.equals(viewStatus)) {
                // Only the pure VIEW status hides the add and delete buttons; other non-ADDNEW
                // statuses keep them.
                hideAddAndDelBar();
            }
        }
        // 前端赋值
        setDataToView();
    }

    private void hideAddAndDelBar() {
        // ADD_PREFIX_LIST and DEL_PREFIX_LIST are read with the same index, so they must be
        // parallel and the delete list at least as long as the add list.
        for (int i = 0; i < ADD_PREFIX_LIST.size(); i++) {
            this.getView().setVisible(false, ADD_PREFIX_LIST.get(i));
            for (int j = 2; j <= 5; j++) {
                this.getView().setVisible(false, DEL_PREFIX_LIST.get(i) + j);
            }
        }
    }

    private void setDataToView() {
        IDataModel model = this.getView().getModel();
        DynamicObjectCollection weekentry =
            model.getDataEntity(true).getDynamicObjectCollection("weekentry");
        // Row i of weekentry is bound to WEEKDAYS[i], so the row order must match that array. An
        // empty entry, as on a new record, loads nothing and the counts stay as initialize left
        // them.
        for (int i = 0; i < weekentry.size(); i++) {
            setDataToWeekDay(WEEKDAYS[i], model, weekentry.get(i));
        }
    }

    private void setDataToWeekDay(String weekDay, IDataModel model, DynamicObject object) {
        WTCPageCache pageCache = new WTCPageCache(getView());
        model.setValue(weekDay + "switch", object.getString("dayenable"));
        String timetype = object.getString("timetype");
        // An empty stored type falls back to "1", the same default the save sync writes.
        model.setValue(weekDay + "dwonlist", HRStringUtils.isEmpty(timetype) ? "1" : timetype);
        // 前端时间设置
        int timerangecount = object.getInt("timerangecount");
        // The stored timerangecount becomes the day's slot count, so later add, delete and sync
        // steps continue from the saved number of slots.
        pageCache.put(weekDay + "index", timerangecount);
        for (int j = 1; j <= timerangecount; j++) {
            String startTime = weekDay + "range" + j + "_starttime";
            String endTime = weekDay + "range" + j + "_endtime";
            model.setValue(startTime, object.get("start" + j));
            model.setValue(endTime, object.get("end" + j));
            this.getView().setVisible(true, weekDay + "adddel" + j);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();

        // 固定时段 验证开始时间必须早于结束时间。
        if (HRStringUtils.equals(name, "begintime") || HRStringUtils.equals(name, "endtime")) {
            DynamicObjectCollection fixtimeentity = getModel().getEntryEntity("fixtimeentity");
            fixtimeentity.stream().forEach(item -> {
                BigDecimal starttime = item.getBigDecimal("begintime");
                BigDecimal endtime = item.getBigDecimal("endtime");
                String stagdate = item.getString("stagdate");
                String etagdate = item.getString("etagdate");
                // The order check only runs when both ends fall on the same non-null day tag and
                // both times are filled. If the tags differ, the day offset makes a numeric
                // comparison meaningless.
                if (Objects.equals(stagdate, etagdate) && stagdate != null && starttime != null && endtime != null
                    && starttime.compareTo(endtime) >= 0) {
                    this.getView()
                        .showErrorNotification(ResManager.loadKDString("开始时间必须早于结束时间",
                            "TimeTypeEdit_1", "wtc-wtbd-formplugin", new Object[0]));
                }
            });
        }

        // 固定时段 校验时段交叉
        if (HRStringUtils.equals(name, "begintime") || HRStringUtils.equals(name, "endtime")
            || HRStringUtils.equals(name, "stagdate") || HRStringUtils.equals(name, "etagdate")) {
            List<Section> sectionList = new ArrayList<>();
            DynamicObjectCollection fixtimeentity = getModel().getEntryEntity("fixtimeentity");
            fixtimeentity.stream().forEach(item -> {
                BigDecimal starttime = item.getBigDecimal("begintime");
                BigDecimal endtime = item.getBigDecimal("endtime");
                String stagdate = item.getString("stagdate");
                String etagdate = item.getString("etagdate");
                if (Objects.nonNull(starttime) && Objects.nonNull(endtime)
                    && Objects.nonNull(stagdate) && Objects.nonNull(etagdate)) {
                    // A "C" tag shifts that end by one day (86400 seconds), so spans across
                    // midnight compare correctly. Example: begin 79200 untagged, end 7200 tagged
                    // "C" gives the section 79200 to 93600.
                    if (Objects.equals(stagdate, "C")) {
                        starttime = starttime.add(new BigDecimal(86400));
                    }
                    if (Objects.equals(etagdate, "C")) {
                        endtime = endtime.add(new BigDecimal(86400));
                    }
                    Section section = new Section(starttime, endtime);
                    sectionList.add(section);
                }
            });
            if (SectionUtils.complateCf(sectionList)) {
                this.getView()
                    .showErrorNotification(
                        ResManager.loadKDString("该时段包含在已存在的时段范围内，请确认后重新填写。",
                            "TimeTypeEdit_2", "wtc-wtbd-formplugin", new Object[0]));
            }
        }

        // 固定时段 根据结束日期 下一天限定开始日期
        if (HRStringUtils.equals(name, "etagdate")) {
            // Only the first entry of the change set is read, and its row index points at the
            // edited fixtimeentity row.
            ChangeData changeData = e.getChangeSet()[0];
            String newValue = (String)changeData.getNewValue();
            int rowIndex = changeData.getRowIndex();
            // An end tag of "D" forces the start tag of that row to "D" and locks it; any other
            // end tag unlocks the start tag again.
            if (HRStringUtils.equals(newValue, "D")) {
                getModel().setValue("stagdate", "D", rowIndex);
                getView().setEnable(false, rowIndex, "stagdate");
            } else {
                getView().setEnable(true, rowIndex, "stagdate");
            }
        }

        // 切换数据类型
        if (HRStringUtils.equals(name, "datatype")) {
            ChangeData changeData = e.getChangeSet()[0];
            String newValue = (String)changeData.getNewValue();
            // Switching to custom resets every weekday's type to "1" and makes the fixed-period
            // fields optional; switching to fixed makes them required. Other values leave both as
            // they are.
            if ("3".equals(newValue)) {
                for (String weekday : WEEKDAYS) {
                    getModel().setValue(weekday + "dwonlist", "1");
                }
                setMustInput(false);

            } else if ("2".equals(newValue)) {
                setMustInput(true);
            }
        }
        // Runs for every property name; only names ending in "switch" or "dwonlist" have any
        // effect.
        fillMustByName(name);
    }

    /**
     * Toggles the required flag on all four fixed-period columns together, so they are always
     * required or optional as a group.
     */
    private void setMustInput(boolean flag) {
        FieldEdit begintimeFieldEdit = this.getView().getControl("begintime");
        begintimeFieldEdit.setMustInput(flag);
        FieldEdit stagdateFieldEdit = this.getView().getControl("stagdate");
        stagdateFieldEdit.setMustInput(flag);
        FieldEdit endtimeFieldEdit = this.getView().getControl("endtime");
        endtimeFieldEdit.setMustInput(flag);
        FieldEdit etagdateFieldEdit = this.getView().getControl("etagdate");
        etagdateFieldEdit.setMustInput(flag);
    }

    private void fillMustByName(String name) {
        if (name.endsWith("switch")) {
            // 截取星期前缀
            String weekday = name.substring(0, name.indexOf("switch"));
            String firstTimeTag = weekday + "time1";
            String timeTypeTag = weekday + "dwonlist";
            String timeType = (String)this.getView().getModel().getValue(timeTypeTag);
            FieldEdit fieldEdit = this.getView().getControl(firstTimeTag);
            // A day turned off, or a day whose type is "1", loses all its slots and its first slot
            // becomes optional; type "2" on an enabled day makes slot 1 required and visible.
            // Other types change nothing.
            if (this.getView().getModel().getValue(name).equals(false)
                || HRStringUtils.equals(timeType, "1")) {
                // 该天若为不启用状态，则设置首行为非必填项
                fieldEdit.setMustInput(false);
                // 隐藏该天所有预设的时间区间
                hideAllTimeRange(weekday);

            } else if (HRStringUtils.equals(timeType, "2")) {
                // 则设置首行为必填项，并显示出来
                fieldEdit.setMustInput(true);
                showFirstTimeRange(weekday);
            }

        } else if (name.endsWith("dwonlist")) {
            // Same handling as the switch branch, except the on/off switch is not consulted, so
            // choosing type "2" shows slot 1 even for a day that is switched off.
            String weekday = name.substring(0, name.indexOf("dwonlist"));
            String firstTimeTag = weekday + "time1";
            String timeTypeTag = weekday + "dwonlist";
            String timeType = (String)this.getView().getModel().getValue(timeTypeTag);
            FieldEdit fieldEdit = this.getView().getControl(firstTimeTag);
            if (HRStringUtils.equals(timeType, "1")) {
                // 该天若为不启用状态，则设置首行为非必填项
                fieldEdit.setMustInput(false);
                // 隐藏该天所有预设的时间区间
                hideAllTimeRange(weekday);
            } else if (HRStringUtils.equals(timeType, "2")) {
                // 则设置首行为必填项，并显示出来
                fieldEdit.setMustInput(true);
                showFirstTimeRange(weekday);
            }
        }
    }

    /**
     * Shows only bar 1 and sets the count to 1, whatever the count was before.
     */
    private void showFirstTimeRange(String weekDay) {
        WTCPageCache pageCache = new WTCPageCache(getView());
        // 则设置首行为必填项，并显示出来
        this.getView().setVisible(true, weekDay + "adddel" + 1);
        pageCache.put(weekDay + "index", 1);
    }

    /**
     * Clears the values and hides the bars for every slot up to the current count, then sets the
     * count to 0, so a later type "2" starts again from one slot.
     */
    private void hideAllTimeRange(String weekDay) {
        IDataModel model = this.getView().getModel();
        WTCPageCache pageCache = new WTCPageCache(getView());
        int timerangecount = pageCache.get(weekDay + "index", Integer.class);
        pageCache.put(weekDay + "index", timerangecount);
        // 前端时间设置
        for (int j = 1; j <= timerangecount; j++) {
            String startTime = weekDay + "range" + j + "_starttime";
            String endTime = weekDay + "range" + j + "_endtime";
            model.setValue(startTime, null);
            model.setValue(endTime, null);
            this.getView().setVisible(false, weekDay + "adddel" + j);
        }
        pageCache.put(weekDay + "index", 0);

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        String key = formOperate.getOperateKey();
        // The order matters: entries of the unselected type are deleted first, then weekentry is
        // synced from the view so checkWeekDayCross reads current rows. Only one of the two checks
        // does work, because each returns unless datatype matches its own type.
        if (opSet.contains(key)) {
            clearDisableEntry();
            updateWeekEntry();
            // 数据校验
            checkFixedTime(args);
            checkWeekDay(args);
        }
    }

    /**
     * 校验自定义日期数据合法性
     */
    private void checkWeekDay(BeforeDoOperationEventArgs args) {
        IDataModel model = this.getView().getModel();
        // 判断是否选择了自定义类型
        if (!"3".equals(model.getValue("datatype"))) {
            return;
        }
        // Cancels the save when no weekday is switched on. Each enabled day also runs
        // checkWeekDayCross, and any of these calls can cancel independently.
        boolean hasOne = false;
        for (int i = 0; i < WEEKDAYS.length; i++) {
            String weekday = WEEKDAYS[i];
            if (((boolean)model.getValue(weekday + "switch"))) {
                hasOne = true;
                // 数据校验
                checkWeekDayCross(weekday, args, i);
            }
        }
        if (!hasOne) {
            this.getView()
                .showErrorNotification(
                    ResManager.loadKDString("请至少开启一天。", "TimeTypeEdit_3",
                        "wtc-wtbd-formplugin", new Object[0]));
            args.setCancel(true);
        }
    }

    private void checkWeekDayCross(String weekday, BeforeDoOperationEventArgs args, int index) {
        // 判断是否时间顺序是否正确
        WTCPageCache pageCache = new WTCPageCache(getView());
        Integer weekdayIndex = pageCache.get(weekday + "index", Integer.class);
        IDataModel model = getModel();
        // Checks visible slots 1 to count in order and stops at the first one whose start is not
        // before its end. A start of -1, the value the sync writes for unused slots, is not
        // checked.
        for (int i = 1; i <= weekdayIndex; i++) {
            String startTime = weekday + "range" + i + "_starttime";
            String endTime = weekday + "range" + i + "_endtime";
            int start = (int)model.getValue(startTime, index);
            int end = (int)model.getValue(endTime, index);
            if (start != -1 && start >= end) {
                this.getView()
                    .showErrorNotification(
                        ResManager.loadKDString("自定义时间段开始时间必须早于结束时间。",
                            "TimeTypeEdit_4", "wtc-wtbd-formplugin", new Object[0]));
                args.setCancel(true);
                break;
            }
        }

        // 判断时段交叉
        DynamicObjectCollection weekentry = model.getEntryEntity("weekentry");
        List<Section> sectionList = new ArrayList<>(7);
        for (DynamicObject dynamicObject : weekentry) {
            if (dynamicObject.getBoolean("dayenable")) {
                // The list is reused across rows, so it is cleared before each day's ranges are
                // collected.
                sectionList.clear();
                int timerangecount = dynamicObject.getInt("timerangecount");
                // Only the first timerangecount start/end columns form sections; the -1 or 0
                // fillers in later columns are never compared.
                for (int i = 0; i < timerangecount; i++) {
                    BigDecimal starttime =
                        dynamicObject.getBigDecimal("start" + (i + 1));
                    BigDecimal endtime = dynamicObject.getBigDecimal("end" + (i + 1));
                    Section section = new Section(starttime, endtime);
                    sectionList.add(section);
                }
                if (SectionUtils.complateCf(sectionList)) {
                    getView().showErrorNotification(ResManager.loadKDString("该时段包含在已存在的时段范围内，请确认后重新填写。",
                        "TimeTypeEdit_2", "wtc-wtbd-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
            }
        }
    }

    /**
     * 校验前端录入数据的合法性 主要校验，开始时间早于结束时间
     */
    private void checkFixedTime(BeforeDoOperationEventArgs args) {
        AbstractFormDataModel model = (AbstractFormDataModel)this.getView().getModel();
        // 判断是否选择了固定时段类型
        if (!"2".equals(model.getValue("datatype"))) {
            return;
        }
        // 校验时段个数，为0不给提交
        DynamicObjectCollection fixtimeentity = model.getEntryEntity("fixtimeentity");
        // An empty fixed-period entry cancels the save at once, before any order or overlap
        // checks.
        if (fixtimeentity.size() <= 0) {
            this.getView()
                .showErrorNotification(
                    ResManager.loadKDString("请维护固定时段信息。", "TimeTypeEdit_5",
                        "wtc-wtbd-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        }
        // 校验是否开始时间早于结束时间
        for (DynamicObject dynamicObject : fixtimeentity) {
            // Each end is turned into an absolute instant from today's midnight, so day tags are
            // handled. Example: begin 79200 untagged and end 7200 tagged "C" give 22:00 today and
            // 02:00 tomorrow, which passes the check.
            long begintime =
                getAbsoluteTime(dynamicObject.getString("stagdate"), dynamicObject.getInt("begintime"))
                    .getTime().getTime();
            long endtime =
                getAbsoluteTime(dynamicObject.getString("etagdate"), dynamicObject.getInt("endtime"))
                    .getTime().getTime();
            // Stops at the first row in the wrong order but does not return, so the overlap check
            // below still runs and may add a second message.
            if (begintime >= endtime) {
                this.getView()
                    .showErrorNotification(
                        ResManager.loadKDString("开始时间必须早于结束时间。", "TimeTypeEdit_6",
                            "wtc-wtbd-formplugin", new Object[0]));
                args.setCancel(true);
                break;
            }
        }
        // 校验时段交叉
        List<Section> sectionList = new ArrayList<>(7);
        // Unlike the live check in propertyChanged, every row is used here, with no filtering of
        // missing values, and "C" tags add 86400 seconds.
        for (DynamicObject dynamicObject : fixtimeentity) {
            BigDecimal starttime = dynamicObject.getBigDecimal("begintime");
            BigDecimal endtime = dynamicObject.getBigDecimal("endtime");
            if (Objects.equals(dynamicObject.getString("stagdate"), "C")) {
                starttime = starttime.add(new BigDecimal(86400));
            }
            if (Objects.equals(dynamicObject.getString("etagdate"), "C")) {
                endtime = endtime.add(new BigDecimal(86400));
            }
            Section section = new Section(starttime, endtime);
            sectionList.add(section);
        }
        if (SectionUtils.complateCf(sectionList)) {
            this.getView().showErrorNotification(ResManager.loadKDString("该时段包含在已存在的时段范围内，请确认后重新填写。",
                "TimeTypeEdit_2", "wtc-wtbd-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        }
    }

    private Calendar getAbsoluteTime(String refstart, int refsecond) {
        // Formatting today as yyyy-MM-dd and parsing it back gives midnight of the current day in
        // the default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateFormat = simpleDateFormat.format(new Date());
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(simpleDateFormat.parse(dateFormat));
            // A "C" tag moves the base to the next day before the seconds are added; example: "C"
            // with 3600 gives 01:00 tomorrow.
            if (refstart.equals("C")) {
                calendar.add(Calendar.DATE, 1);
            }
        } catch (ParseException ex) {
            String msg =
                ResManager.loadKDString("日期解析错误。", "TimeTypeEdit_7", "wtc-wtbd-formplugin");
            // A parse failure becomes a KDBizException carrying the localized message.
            throw new KDBizException(ex, new ErrorCode("", msg));
        }
        calendar.add(Calendar.SECOND, refsecond);
        return calendar;
    }

    private void clearDisableEntry() {
        // 清空页面上未选中数据类型对应的分录数据
        AbstractFormDataModel model = (AbstractFormDataModel)getView().getModel();
        String datatype = (String)model.getValue("datatype");
        // DATE_TYPE_ARR and DATE_TYPE_ENTRY are parallel: each entry whose type code differs from
        // the selected datatype has all its rows deleted.
        for (int i = 0; i < DATE_TYPE_ARR.length; i++) {
            if (!datatype.equals(DATE_TYPE_ARR[i])) {
                model.deleteEntryData(DATE_TYPE_ENTRY[i]);
            }
        }
    }

    private void updateWeekEntry() {
        // 只有数据类型=自定义是，才会去做周时间curd
        AbstractFormDataModel model = (AbstractFormDataModel)getView().getModel();
        if (!"3".equals(model.getValue("datatype"))) {
            return;
        }
        DynamicObjectCollection weekEntry = getModel().getEntryEntity("weekentry");
        // Existing rows are updated in place, one per weekday by index; this expects at least
        // WEEKDAYS.length rows. With no rows, a full set is built through a TableValueSetter.
        if (!weekEntry.isEmpty()) {
            for (int i = 0; i < WEEKDAYS.length; i++) {
                updateWeekdayOfEntryNew(WEEKDAYS[i], weekEntry, model, i);
            }
        } else {
            TableValueSetter vs = new TableValueSetter();
            // Row creation runs between beginInit and endInit, with the view refreshed for
            // weekentry before init ends.
            model.beginInit();
            for (int i = 0; i < WEEKDAYS.length; i++) {
                updateWeekdayOfEntry(WEEKDAYS[i], vs, model, i);
            }
            model.batchCreateNewEntryRow("weekentry", vs);

            getView().updateView("weekentry");
            model.endInit();
        }
    }

    // 根据表值构建对象
    private void updateWeekdayOfEntry(String weekDay, TableValueSetter vs,
        AbstractFormDataModel model, int rowNum) {
        WTCPageCache pageCache = new WTCPageCache(getView());
        Integer dayIndex = pageCache.get(weekDay + "index", Integer.class);
        // 保存每天的数据到Entry中
        TableValueSetter tableValueSetter = vs.addRow();
        // 设置天
        tableValueSetter.set("weekday", rowNum + 1, rowNum);
        boolean dayenable = (boolean)model.getValue(weekDay + "switch");
        String timeType = (String)model.getValue(weekDay + "dwonlist");
        // 设置是否启用
        tableValueSetter.set("dayenable", dayenable, rowNum);
        // 设置定时方式
        tableValueSetter.set("timetype", HRStringUtils.isEmpty(timeType) ? "1" : timeType, rowNum);
        // 设置时段数量
        tableValueSetter.set("timerangecount", dayIndex, rowNum);

        // Times are kept only for an enabled day whose type is not "1"; otherwise all five pairs
        // become 0.
        if (dayenable && !"1".equals(timeType)) {
            updateTimeRanges(weekDay, tableValueSetter, model, rowNum);
        } else {
            // 重置时间
            resetTimeRanges(tableValueSetter, rowNum);
        }
    }

    // 重置时间
    private void resetTimeRanges(TableValueSetter tableValueSetter, int rowNum) {
        for (int i = 1; i <= 5; i++) {
            tableValueSetter.set("start" + i, 0, rowNum);
            tableValueSetter.set("end" + i, 0, rowNum);
        }
    }

    // 设置时间范围
    private void updateTimeRanges(String weekDay, TableValueSetter tableValueSetter,
        AbstractFormDataModel model, int rowNum) {
        WTCPageCache pageCache = new WTCPageCache(getView());
        Integer weekdayIndex = pageCache.get(weekDay + "index", Integer.class);
        // Visible slots copy their view values; the rest up to 5 get -1. Example: count 2 copies
        // slots 1 and 2 and writes -1 into slots 3 to 5.
        for (int i = 1; i <= weekdayIndex; i++) {
            String startTime = weekDay + "range" + i + "_starttime";
            String endTime = weekDay + "range" + i + "_endtime";
            tableValueSetter.set("start" + i, model.getValue(startTime), rowNum);
            tableValueSetter.set("end" + i, model.getValue(endTime), rowNum);
        }
        for (int i = weekdayIndex + 1; i <= 5; i++) {
            tableValueSetter.set("start" + i, -1, rowNum);
            tableValueSetter.set("end" + i, -1, rowNum);
        }
    }

    // 根据DB对象构建对象
    private void updateWeekdayOfEntryNew(String weekDay, DynamicObjectCollection weekEntry,
        AbstractFormDataModel model, int rowNum) {
        WTCPageCache pageCache = new WTCPageCache(getView());
        // Mirrors the TableValueSetter path on an existing row, except that the weekday column is
        // left unchanged.
        Integer dayIndex = pageCache.get(weekDay + "index", Integer.class);
        // 保存每天的数据到Entry中
        DynamicObject dynamicObject = weekEntry.get(rowNum);
        boolean dayenable = (boolean)model.getValue(weekDay + "switch");
        String timeType = (String)model.getValue(weekDay + "dwonlist");
        // 设置是否启用
        dynamicObject.set("dayenable", dayenable);
        // 设置定时方式
        dynamicObject.set("timetype", HRStringUtils.isEmpty(timeType) ? "1" : timeType);
        // 设置时段数量
        dynamicObject.set("timerangecount", dayIndex);

        // Same rule as the new-row path: disabled days and type "1" are zeroed, so 0 marks unused
        // days and -1 marks unused slots on active days.
        if (dayenable && !"1".equals(timeType)) {
            updateTimeRangesNew(weekDay, dynamicObject, model);
        } else {
            resetTimeRangesNew(dynamicObject);
        }
    }

    // 重置时间
    private void resetTimeRangesNew(DynamicObject dynamicObject) {
        for (int i = 1; i <= 5; i++) {
            dynamicObject.set("start" + i, 0);
            dynamicObject.set("end" + i, 0);
        }
    }

    // 设置时间范围
    private void updateTimeRangesNew(String weekDay, DynamicObject dynamicObject,
        AbstractFormDataModel model) {
        WTCPageCache pageCache = new WTCPageCache(getView());
        Integer weekdayIndex = pageCache.get(weekDay + "index", Integer.class);
        for (int i = 1; i <= weekdayIndex; i++) {
            String startTime = weekDay + "range" + i + "_starttime";
            String endTime = weekDay + "range" + i + "_endtime";
            dynamicObject.set("start" + i, model.getValue(startTime));
            dynamicObject.set("end" + i, model.getValue(endTime));
        }
        // Pads slots after the count with -1, the marker the order check in checkWeekDayCross
        // skips.
        for (int i = weekdayIndex + 1; i <= 5; i++) {
            dynamicObject.set("start" + i, -1);
            dynamicObject.set("end" + i, -1);
        }
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        int length = key.length();
        // 周 相关 添加
        if (ADD_PREFIX_SET.contains(key)) {
            // The day is the key without its "timeadd" suffix.
            addDayTime(key.substring(0, length - "timeadd".length()));
        }
        // 周 相关 删除
        if (DEL_PREFIX_SET.contains(key.substring(0, length - 1))) {
            delDayTime(key.substring(0, length - "timedel".length() - 1),
                key.substring(length - 1));
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 查看、提交、审核状态下锁定所有字段
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The show parameter is cast to BillShowParameter, so this form must be opened as a bill.
        BillShowParameter billShowParameter = (BillShowParameter)formShowParameter;
        BillOperationStatus billStatus = billShowParameter.getBillStatus();
        // In VIEW, SUBMIT and AUDIT bill states every property of the data entity is disabled by
        // name.
        if (billStatus.equals(BillOperationStatus.VIEW) || billStatus.equals(BillOperationStatus.SUBMIT)
            || billStatus.equals(BillOperationStatus.AUDIT)) {
            IDataEntityType dataEntityType = this.getModel().getDataEntity().getDataEntityType();
            DataEntityPropertyCollection properties = dataEntityType.getProperties();
            int size = properties.size();
            ArrayList<String> names = Lists.newArrayListWithExpectedSize(size);
            for (IDataEntityProperty property : properties) {
                String name = property.getName();
                names.add(name);
            }
            String[] nameArray = new String[size];
            names.toArray(nameArray);
            this.getView().setEnable(false, nameArray);
        }

        // Applies the required state of the fixed-period columns for the stored type before
        // binding, matching what a datatype change would set.
        String dataType = (String)getModel().getValue("datatype");
        if ("2".equals(dataType)) {
            setMustInput(true);
        } else if ("3".equals(dataType)) {
            setMustInput(false);
        }
    }
}
