/*
 * Drives the holiday setting edit form, where a holiday is either fixed (holidaytype A) or
 * non-fixed (B, kept as rows of unfixentry). Changing holidaytype or fixedtype clears the fields
 * of the mode not in use and refreshes the must-input hints. A fixed holiday with fixedtype A uses
 * month, day, starttime and endtime, while B uses dymonth, dyday, week, dystarttime and dyendtime.
 * For non-fixed rows, a new start date is copied into the end date, and an end date sets the row's
 * usestatus. A start time later than the end time shows an error when a row is edited and cancels
 * the save. Preset records get a read-only layout after binding, and four time fields have their
 * changed flag cleared before closing.
 */
package kd.wtc.wtbd.fromplugin.web.holiday;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbd.common.utils.SetMustInputLogUtil;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.ObjectUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * 假期设置单据详情界面插件
 */
public class HolidayEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    /**
     * Fields whose business-changed flag beforeClosed resets; the clean methods write 0 into all
     * four of them.
     */
    private static final Set<String> NOCHECKCHANGEDFIELDS = Sets.newHashSetWithExpectedSize(4);

    //构建无需检测是否修改字段集合
    static {
        NOCHECKCHANGEDFIELDS.add("starttime");
        NOCHECKCHANGEDFIELDS.add("endtime");
        NOCHECKCHANGEDFIELDS.add("dystarttime");
        NOCHECKCHANGEDFIELDS.add("dyendtime");
    }

    //注册事件操作
    @Override
    public void registerListener(EventObject evtObject) {
        super.registerListener(evtObject);
        // Registers this plugin on the datetype control, so beforeF7Select runs when that
        // control's selection list opens.
        final BasedataEdit dateTypeEdit = this.getView().getControl("datetype");
        dateTypeEdit.addBeforeF7SelectListener(this);
    }

    //基础资料业务控件点击列表弹窗时触发 F7 选择前事件
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        final ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        if (HRStringUtils.equals(beforeF7SelectEvent.getProperty().getName(), "datetype")) {
            // Limits the date type choices to entries whose date property number is neither the
            // workday code nor the off-day code.
            final QFilter qFilter = new QFilter("dateproperty.number", "not in", Arrays.asList(DateAttribute.WORKDAY.getCode(), DateAttribute.OFFDAY.getCode()));
            formShowParameter.getListFilterParameter().setFilter(qFilter);
        }
    }

    //单据操作执行前事件
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        final FormOperate source = (FormOperate) args.getSource();
        final String operateKey = source.getOperateKey();
        // Only the save operation of a non-fixed holiday (B) is checked; the first row whose start
        // time exceeds its end time cancels the save, shows one error and ends the loop.
        if ("save".equalsIgnoreCase(operateKey)) {
            String holidayType = this.getModel().getDataEntity().getString("holidaytype");
            if (StringUtils.equalsIgnoreCase(holidayType, "B")) {
                final DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("unfixentry");
                for (DynamicObject dynamicObject : entryEntity) {
                    final Date date = dynamicObject.getDate("ufstartdate");
                    if (date == null) {
                        // A row without a start date is skipped; later rows are still checked.
                        continue;
                    }
                    Integer startTime = dynamicObject.getInt("ufstarttime");
                    Integer endTime = dynamicObject.getInt("ufendtime");
                    // Only a strict greater-than cancels: for example, ufstarttime 900 with
                    // ufendtime 800 fails, while 800 with 800 passes.
                    if (ObjectUtils.isNotEmpty(startTime) && ObjectUtils.isNotEmpty(endTime) && startTime > endTime) {
                        args.setCancel(true);
                        String errMsg = ResManager.loadKDString("结束时间应晚于或等于开始时间。", "HolidayEdit_0", "wtc-wtbd-formplugin");
                        this.getView().showErrorNotification(errMsg);
                        break;
                    }
                }
            }
        }
    }

    //单据绑定数据事件
    @Override
    public void afterBindData(EventObject e) {
        //日期属性为固定，设置提示字段必录
        dysetMustInputLog();
        // Runs after dysetMustInputLog, whose clean methods can write values, so a record that has
        // just been opened is not left marked as changed.
        this.getModel().setDataChanged(false);
        //系统预置数据只可查看，不可编辑
        boolean isSysPreset = this.getModel().getDataEntity().getBoolean("issyspreset");
        // Preset records show only the close button, with the content panel disabled and the
        // advanced toolbar hidden; other records show cancel and save instead.
        this.getView().setVisible(!isSysPreset, "btncancel", "btnsave");
        this.getView().setVisible(isSysPreset, "btnclose");
        this.getView().setEnable(!isSysPreset, "conentpanel");
        this.getView().setVisible(!isSysPreset, "advcontoolbarap");
    }

    //属性值改变事件，插件在属性值改变后触发
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // Each helper checks the property name itself, and they run in this order: copy the start
        // date, then clear the mode fields, then set usestatus.
        String propertyName = args.getProperty().getName();
        //使用开始时间赋值结束时间
        putUfendateValue(args, propertyName);

        cleanUfix(propertyName);

        putUfendateStatus(args, propertyName);

        switch (propertyName) {
            // This case has no break, so after the entry rows are handled, a holidaytype change
            // also runs dysetMustInputLog, just as fixedtype does.
            case "holidaytype":
                //假期类型选择非固定假期行数据默认为1行数据
                addRowForEntryEntity(propertyName);
            case "fixedtype":
                dysetMustInputLog();
                break;

            // Editing any of these three row fields re-checks that row's times, but unlike save it
            // only shows a message and keeps the edit.
            case "ufstartdate":
            case "ufstarttime":
            case "ufendtime":
                //校验非固定假期开始时间不晚于结束时间
                validNonFixedStartEndTime(args);
                break;
            default:
                break;
        }
    }

    //单据页面关闭之前事件
    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        //去除四个时间字段，页面关闭的时候，无需改变数据状态
        for (String noCheckChangedField : NOCHECKCHANGEDFIELDS) {
            // Looks up each field's property on the entity type to get the ordinal under which the
            // entity state stores its business-changed flag.
            IDataEntityProperty noCheckChangedFieldProp =
                dataEntity.getDataEntityType().getProperties().get(noCheckChangedField);
            dataEntity.getDataEntityState().setBizChanged(noCheckChangedFieldProp.getOrdinal(), false);
        }
    }


    /**
     * 选择假期类型非固定假期行数据默认为1行数据,切换固定时清除非固定行数据
     */
    private void addRowForEntryEntity(String propertyName) {
        //holidaytype：假期类型；假期类型值:A是固定假期；B是非固定假期
        String holidayType = this.getModel().getDataEntity().getString(propertyName);
        final DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("unfixentry");
        // A removes every unfixentry row; B adds one blank row only when the entry has none, so
        // existing rows are not joined by an extra one.
        if ("A".equalsIgnoreCase(holidayType)) {
            this.getModel().deleteEntryData("unfixentry");
        } else if ("B".equalsIgnoreCase(holidayType) && entryEntity.size() == 0) {
            this.getModel().createNewEntryRow("unfixentry");
        }
    }

    /**
     * 校验非固定日期日期时间
     */
    private void validNonFixedStartEndTime(PropertyChangedArgs propertyChangedArgs) {
        final ChangeData[] changeSet = propertyChangedArgs.getChangeSet();
        // Stops when there is no change set or when the first change has a row index below zero.
        if (ObjectUtils.isEmpty(changeSet) || changeSet[0].getRowIndex() < 0) {
            return;
        }
        for (ChangeData changeData : changeSet) {
            final int rowIndex = changeData.getRowIndex();
            final DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("unfixentry");
            // Reads the current unfixentry row at the changed index, so the comparison sees the
            // values after the edit.
            final DynamicObject dynamicObject = entryEntity.get(rowIndex);
            final Date date = dynamicObject.getDate("ufstartdate");
            if (date == null) {
                return;
            }
            Integer startTime = dynamicObject.getInt("ufstarttime");
            Integer endTime = dynamicObject.getInt("ufendtime");
            if (ObjectUtils.isNotEmpty(startTime) && ObjectUtils.isNotEmpty(endTime)) {
                if (startTime > endTime) {
                    String errMsg = ResManager.loadKDString("结束时间应晚于或等于开始时间。", "HolidayEdit_0", "wtc-wtbd-formplugin");
                    this.getView().showErrorNotification(errMsg);
                }
            }
        }
    }

    //按固定假期的日期属性设置必录字段提示
    private void dysetMustInputLog() {
        // Only fixed holidays (A) get hints here: fixedtype is always marked required; mode A
        // marks the static fields and clears the dynamic ones, mode B does the reverse, and no
        // mode clears both sets. Non-fixed holidays leave hints and values untouched.
        final String holidayType = this.getModel().getDataEntity().getString("holidaytype");
        final String fixType = this.getModel().getDataEntity().getString("fixedtype");
        //当假期类型为固定假期时判断是属性
        if ("A".equals(holidayType)) {
            SetMustInputLogUtil.setMustInputByTime("fixedtype", this.getView());
            if ("A".equals(fixType)) {
                SetMustInputLogUtil.setMustInputByTime("month", this.getView());
                SetMustInputLogUtil.setMustInputByTime("day", this.getView());
                SetMustInputLogUtil.setMustInputByTime("starttime", this.getView());
                SetMustInputLogUtil.setMustInputByTime("endtime", this.getView());
                this.cleanFixDyData();
            } else if ("B".equals(fixType)) {
                SetMustInputLogUtil.setMustInputByTime("dymonth", this.getView());
                SetMustInputLogUtil.setMustInputByTime("dyday", this.getView());
                SetMustInputLogUtil.setMustInputByTime("week", this.getView());
                SetMustInputLogUtil.setMustInputByTime("dystarttime", this.getView());
                SetMustInputLogUtil.setMustInputByTime("dyendtime", this.getView());
                this.cleanFixStaticData();
            } else {
                this.cleanFixDyData();
                this.cleanFixStaticData();
            }
        }
    }

    /**
     * Acts only on a holidaytype change. For A it drops all non-fixed rows, then clears the static
     * fields when fixedtype is not A and the dynamic fields otherwise. Any other type empties
     * fixedtype and both fixed field sets.
     */
    private void cleanUfix(String propertyName) {
        if (StringUtils.equals("holidaytype", propertyName)) {
            final String holidayType = this.getModel().getDataEntity().getString("holidaytype");
            if ("A".equals(holidayType)) {
                this.getModel().deleteEntryData("unfixentry");
                String fix = this.getModel().getDataEntity().getString("fixedtype");
                if (!"A".equals(fix)) {
                    cleanFixStaticData();
                } else {
                    cleanFixDyData();
                }
            } else {
                this.getModel().setValue("fixedtype", null);
                this.cleanFixStaticData();
                this.cleanFixDyData();
            }
        }
    }

    //清除固定假期固定日期动静结合模式属性值
    private void cleanFixDyData() {
        // Selection fields are set to null, while the two time fields are reset to 0.
        this.getModel().setValue("dymonth", null);
        this.getModel().setValue("dyday", null);
        this.getModel().setValue("week", null);
        this.getModel().setValue("dystarttime", 0);
        this.getModel().setValue("dyendtime", 0);
    }

    //清除固定假期固定日期静态模式属性值
    private void cleanFixStaticData() {
        // Same pattern as cleanFixDyData: month and day become null, and the time fields become 0.
        this.getModel().setValue("month", null);
        this.getModel().setValue("day", null);
        this.getModel().setValue("starttime", 0);
        this.getModel().setValue("endtime", 0);
    }

    /**
     * 根据结束时间设置使用状态
     *
     * @param changeArgs 属性变更参数
     */
    private void putUfendateStatus(PropertyChangedArgs changeArgs, String propertyName) {

        // Each changed row gets usestatus 1 when its end date lies before the current moment, and
        // 0 when it is empty, now or later. For example, an end date at today's midnight is
        // already before now and yields 1.
        if (StringUtils.equals("ufenddate", propertyName)) {
            final ChangeData[] changeSet = changeArgs.getChangeSet();

            for (ChangeData changeData : changeSet) {
                final int rowIndex = changeData.getRowIndex();
                final DynamicObjectCollection entryentity = this.getModel().getEntryEntity("unfixentry");
                final DynamicObject dynamicObject = entryentity.get(rowIndex);
                //非固定假期结束时间
                final Date date = dynamicObject.getDate("ufenddate");
                //当前日期
                Date nowDate = new Date();
                if (date != null && date.before(nowDate)) {
                    this.getModel().setValue("usestatus", 1, rowIndex);
                } else {
                    this.getModel().setValue("usestatus", 0, rowIndex);
                }
            }
        }
    }

    /**
     * 插入结束时间
     *
     * @param changeArgs 属性变更参数
     */
    private void putUfendateValue(PropertyChangedArgs changeArgs, String propertyName) {

        // Overwrites each changed row's ufenddate with its new ufstartdate; a row with no start
        // date ends the method.
        if (StringUtils.equals("ufstartdate", propertyName)) {
            final ChangeData[] changeSet = changeArgs.getChangeSet();

            for (ChangeData changeData : changeSet) {
                final int rowIndex = changeData.getRowIndex();
                final DynamicObjectCollection entryentity = this.getModel().getEntryEntity("unfixentry");
                final DynamicObject dynamicObject = entryentity.get(rowIndex);
                //非固定假期开始时间
                final Date date = dynamicObject.getDate("ufstartdate");
                //非固定假期开始时间为空则返回
                if (date == null) {
                    return;
                }
                this.getModel().setValue("ufenddate", date, rowIndex);
            }
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        if ("bar_edit".equals(key)) {
            // Reopens this record in the wtbd_holiday form in edit status inside the current form,
            // passing the parent page id when a parent view exists. It registers the bar_edit
            // close callback so that closedCallBack runs afterwards.
            long id = this.getModel().getDataEntity(false).getLong("id");
            BillShowParameter billShowParameter = new BillShowParameter();
            billShowParameter.setFormId("wtbd_holiday");
            String caption =
                String.format(ResManager.loadKDString("修改假期", "HolidayEdit_1", "wtc-wtbd-formplugin"));
            billShowParameter.setCaption(caption);
            billShowParameter.getOpenStyle().setShowType(ShowType.InCurrentForm);
            if (this.getView().getParentView() != null) {
                billShowParameter.setParentPageId(this.getView().getParentView().getPageId());
            }
            billShowParameter.setStatus(OperationStatus.EDIT);
            billShowParameter.setPkId(id);
            billShowParameter.setShowTitle(true);
            billShowParameter.setCloseCallBack(new CloseCallBack(this, "bar_edit"));
            this.getView().showForm(billShowParameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Refreshes the billlistap control for any close callback, since the callback key is not
        // checked.
        getView().updateView("billlistap");
    }
}
