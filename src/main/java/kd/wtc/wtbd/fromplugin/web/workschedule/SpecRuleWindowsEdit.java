/*
 * Edits a list of special-rule date windows in a child form and returns them to the parent view.
 * Mode "A" asks for a date property, and any other mode asks for a date type; triggerSetModeChange
 * swaps which of the two fields is shown and required. Each start or end edit is checked at once
 * against a floor date, against row order and for overlap. Saving is turned into a close:
 * beforeDoOperation marks the page cache, and beforeClosed, on seeing that mark, runs the checks
 * again and either cancels the close or returns the property, type and entry rows to the parent.
 * The overlap check also includes windows the parent passes in the "exentryentity" custom
 * parameter.
 */
package kd.wtc.wtbd.fromplugin.web.workschedule;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 特殊规则编辑器
 *
 */
public class SpecRuleWindowsEdit extends AbstractFormPlugin implements BeforeF7SelectListener {
    /** 本页面关闭时所执行的操作，存放在pageCache,beforeClose时使用 **/
    private static final String OP_KEY = "opkey";

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Both lookup fields send their F7 events to beforeF7Select below, which tells them apart
        // by property name.
        BasedataEdit control = (BasedataEdit)this.getView().getControl("datetype");
        control.addBeforeF7SelectListener(this);
        BasedataEdit controlDP = (BasedataEdit) getView().getControl("dateproperty");
        controlDP.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        if ("datetype".equals(name)) {
            //仅可选日期属性为DS-0001、DS-0002的启用日期类型
            QFilter enable = new QFilter("enable", "!=", "0");
            // The date-type lookup filters on the number of its linked property, while the
            // date-property lookup below filters on its own number; both also exclude records
            // whose enable is "0".
            QFilter workOrRelaxDate = new QFilter("dateproperty.number", "in", Arrays.asList("DS-0001", "DS-0002"));
            beforeF7SelectEvent.setCustomQFilters(Arrays.asList(workOrRelaxDate, enable));
        } else if ("dateproperty".equals(name)) {
            //根据日期属性
            QFilter enable = new QFilter("enable", "!=", "0");
            QFilter workOrRelaxDate = new QFilter("number", "in", Arrays.asList("DS-0001", "DS-0002"));
            beforeF7SelectEvent.setCustomQFilters(Arrays.asList(workOrRelaxDate, enable));
        }

    }

    @Override
    public void afterBindData(EventObject object) {
        super.afterBindData(object);
        // Runs after data binding so the visibility and required flags match a setmode already
        // stored in the model, not only later edits.
        triggerSetModeChange();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangeArgs) {
        String propName = propertyChangeArgs.getProperty().getName();

        switch (propName){
            case "setmode":
                triggerSetModeChange();
                break;

            case "startdate":
            case "enddate":
                // The checks run in this order and stop at the first failure, so one edit shows at
                // most one notification. The changed value stays in the model either way, and
                // beforeClosed repeats the checks before any data is returned.
                if (hasOutOfRange()) {
                    getView().showErrorNotification(ResManager.loadKDString("最多允许修改%s之后的日期，请重新选择日期。", "SpecRuleWindowsEdit_0", "wtc-wtbd-formplugin", CalModelParamEdit.getFloorDateStr()));
                    return;
                }

                if (hasOutOfOrder()) {
                    getView().showErrorNotification(ResManager.loadKDString("结束日期需要大于等于开始日期。", "SpecRuleWindowsEdit_1", "wtc-wtbd-formplugin"));
                    return;
                }

                if (hasIntersection()) {
                    getView().showErrorNotification(ResManager.loadKDString("已存在相同时段，请重新选择。", "SpecRuleWindowsEdit_2", "wtc-wtbd-formplugin"));
                    return;
                }

                break;
            default:
                break;
        }
    }

    /**
     * Any setmode other than "A", including an empty one, takes the date-type branch. Disabling a
     * field also clears its value through setFieldsEnabled, so switching mode drops the selection
     * in the other field.
     */
    private void triggerSetModeChange(){
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String setMode = dataEntity.getString("setmode");
        if ("A".equals(setMode)) {
            setFieldsEnabled(false, "datetype");
            setFieldsEnabled(true, "dateproperty");
        } else {
            setFieldsEnabled(true, "datetype");
            setFieldsEnabled(false, "dateproperty");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs event) {
        super.beforeDoOperation(event);
        FormOperate formOperate = (FormOperate)event.getSource();
        String operateKey = formOperate.getOperateKey();
        // Only save is intercepted. It is cancelled so this form persists nothing, and the cache
        // mark tells beforeClosed that this close should validate and return data. A close reached
        // any other way finds no mark and returns nothing.
        if ("save".equals(operateKey)) {
            event.setCancel(true);
            this.getPageCache().put(OP_KEY, "returnData");
            getView().invokeOperation("close");
        }

    }

    public void beforeClosed(BeforeClosedEvent evt){

        IFormView view = this.getView();
        IFormView parentView = view.getParentView();
        // Without a parent view there is nowhere to return data, so the form just closes.
        if (parentView == null) {
            return;
        }
        IPageCache pageCache = getPageCache();
        String opkey = pageCache.get(OP_KEY);
        if (!"returnData".equals(opkey)) {
            return;
        }
        //缓存只使用一次，校验不通过时需重新保存才会再次校验
        pageCache.remove(OP_KEY);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String setMode = dataEntity.getString("setmode");
        DynamicObject dateProperty = dataEntity.getDynamicObject("dateproperty");
        DynamicObject dateType = dataEntity.getDynamicObject("datetype");

        // Each failed check cancels the close, which keeps the form open until the user corrects
        // the data and saves again.
        if (dateProperty == null && "A".equals(setMode)) {
            this.getView().showErrorNotification(ResManager.loadKDString("请选择日期属性。", "SpecRuleWindowsEdit_3", "wtc-wtbd-formplugin"));
            evt.setCancel(true);
            return;
        }
        if (dateType == null && "B".equals(setMode)) {
            this.getView().showErrorNotification(ResManager.loadKDString("请选择日期类型。", "SpecRuleWindowsEdit_4", "wtc-wtbd-formplugin"));
            evt.setCancel(true);
            return;
        }

        // In mode "B" the returned date property is taken from the chosen date type; in any other
        // mode the value of the field itself is passed on.
        dateProperty = dateType != null && "B".equals(setMode) ? dateType.getDynamicObject("dateproperty") : dateProperty;
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        if (entryEntity.isEmpty()) {
            this.getView().showErrorNotification(ResManager.loadKDString("请填写分录。", "SpecRuleWindowsEdit_5", "wtc-wtbd-formplugin"));
            evt.setCancel(true);
            return;
        }

        //校验有效性
        for (DynamicObject row : entryEntity){
            Date startDate = row.getDate("startdate");
            Date endDate = row.getDate("enddate");
            if (startDate == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("请选择开始日期。", "SpecRuleWindowsEdit_6", "wtc-wtbd-formplugin"));
                evt.setCancel(true);
                return;
            }
            if (endDate == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("请选择结束日期。", "SpecRuleWindowsEdit_7", "wtc-wtbd-formplugin"));
                evt.setCancel(true);
                return;
            }
            // Uses the same normalization as hasOutOfOrder, so this save check and the check run
            // on each edit give the same answer for a row.
            startDate = WTCDateUtils.getZeroDate(startDate);
            endDate = WTCDateUtils.getDayLastDate(endDate);
            if (startDate.getTime() >= endDate.getTime()) {
                this.getView().showErrorNotification(ResManager.loadKDString("结束日期需要大于等于开始日期。", "SpecRuleWindowsEdit_1", "wtc-wtbd-formplugin"));
                evt.setCancel(true);
                return;
            }
        }

        // Here overlap is checked before the floor, the reverse of propertyChanged, so on save a
        // row that fails both checks shows the overlap message.
        if (hasIntersection()) {
            this.getView().showErrorNotification(ResManager.loadKDString("已存在相同时段，请重新选择。", "SpecRuleWindowsEdit_2", "wtc-wtbd-formplugin"));
            evt.setCancel(true);
            return;
        }

        if (hasOutOfRange()) {
            this.getView().showErrorNotification(ResManager.loadKDString("最多允许修改%s之后的日期，请重新选择日期。", "SpecRuleWindowsEdit_0", "wtc-wtbd-formplugin", CalModelParamEdit.getFloorDateStr()));
            evt.setCancel(true);
            return;
        }

        // dateType can be null here in mode "A", since only mode "B" requires it.
        Map<String, Object> returnData = new HashMap<>(16);
        returnData.put("dateproperty", dateProperty);
        returnData.put("datetype", dateType);
        returnData.put("entryentity", entryEntity);
        // Data is returned only after every check has passed, and the close goes ahead because
        // nothing above cancelled it.
        view.returnDataToParent(returnData);
        view.sendFormAction(parentView);
    }

    /**
     * 是否存在有效日期超范围
     * @return true：存在；false：不存在
     */
    private boolean hasOutOfRange(){
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");

        // The floor is read once per call and compared in milliseconds.
        long floor = CalModelParamEdit.getFloorDate().getTime();

        // A missing date is skipped. A row counts as out of range when its normalized start or its
        // normalized end is earlier than the floor.
        for (DynamicObject row : entryEntity) {
            Date startDate = row.getDate("startdate");
            Date endDate = row.getDate("enddate");
            if (startDate != null && WTCDateUtils.getZeroDate(startDate).getTime() < floor) {
                return true;
            }
            if (endDate != null && WTCDateUtils.getDayLastDate(endDate).getTime() < floor) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否存在开始日期大于等于结束日期
     * @return true：存在；false：不存在
     */
    private boolean hasOutOfOrder(){

        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");

        // Rows missing either date are ignored here; beforeClosed reports those as required
        // fields.
        for (DynamicObject row : entryEntity) {
            Date startDate = row.getDate("startdate");
            Date endDate = row.getDate("enddate");
            if (startDate != null && endDate != null) {
                startDate = WTCDateUtils.getZeroDate(startDate);
                endDate = WTCDateUtils.getDayLastDate(endDate);
                if (startDate.getTime() >= endDate.getTime()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否存在有效日期相交集
     * @return true：存在；false：不存在
     */
    private boolean hasIntersection(){

        // Each element passed by the parent must carry both startdate and enddate, because they
        // are normalized without a null check.
        JSONArray exEntry = (JSONArray)this.getView().getFormShowParameter().getCustomParam("exentryentity");
        List<Section> exSection = new ArrayList<>(exEntry.size());
        for (int i = 0; i < exEntry.size(); i++) {
            JSONObject jsonObject = exEntry.getJSONObject(i);
            long start = WTCDateUtils.getZeroDate(jsonObject.getDate("startdate")).getTime();
            long end = WTCDateUtils.getDayLastDate(jsonObject.getDate("enddate")).getTime();

            exSection.add(new Section(start, end));
        }
        // Rows still missing a date map to null and are dropped, so half-filled rows never count
        // as overlapping.
        List<Section> sectionList = this.getModel().getEntryEntity("entryentity").stream()
                .map(row -> {
                    Date startDate = row.getDate("startdate");
                    Date endDate = row.getDate("enddate");
                    if (startDate != null && endDate != null) {
                        startDate = WTCDateUtils.getZeroDate(startDate);
                        endDate = WTCDateUtils.getDayLastDate(endDate);
                        return new Section(startDate.getTime(), endDate.getTime());
                    } else {
                        return null;
                    }
                }).filter(Objects::nonNull).collect(Collectors.toList());
        sectionList.addAll(exSection);

        // Overlap is found by merging. After sorting by start, each run of sections that reaches
        // into the next one is collapsed into a single section, and any collapse leaves fewer
        // sections than validRow.
        int validRow = sectionList.size();
        sectionList.sort(Comparator.comparingLong(Section::getBegin));
        for (int idx = 0; idx < sectionList.size(); idx++) {
            Section firstSection = sectionList.get(idx);
            long start = firstSection.getBegin();
            long end = firstSection.getEnd();

            int canReachIdx = idx;
            for (int wantReachIdx = canReachIdx + 1; wantReachIdx < sectionList.size(); wantReachIdx++) {
                Section tempSection = sectionList.get(wantReachIdx);
                long tempStart = tempSection.getBegin();
                long tempEnd = tempSection.getEnd();

                // A section that starts exactly at the current end is not merged; only a strict
                // overlap extends the run. Example with times 1–5 and 3–8: end 5 > start 3, so
                // they merge into 1–8, the count drops from 2 to 1 and the method returns true.
                // With 1–5 and 6–8, 5 <= 6 ends the run and both stay.
                if (end <= tempStart) {
                    break;
                }
                end = Math.max(end, tempEnd);
                canReachIdx = wantReachIdx;
            }
            Section newSection = new Section(start, end);
            // Sections are removed from the highest index down so the lower indices stay valid.
            // The merged section is then put back at idx, and the outer loop moves on to the next
            // section not yet merged.
            for (int tempIdx = canReachIdx; tempIdx >= idx; tempIdx--) {
                sectionList.remove(tempIdx);
            }
            sectionList.add(idx, newSection);
        }

        return validRow != sectionList.size();
    }

    /**
     * A span in epoch milliseconds, with begin and end produced by the normalizations above.
     */
    private static class Section {

        long begin;
        long end;

        Section(long begin, long end) {
            this.begin = begin;
            this.end = end;
        }

        public long getBegin() {
            return begin;
        }

        public long getEnd() {
            return end;
        }
    }

    /**
     * Clears the value only when disabling, then sets required and visible together, so this
     * method never leaves a hidden field required.
     */
    private void setFieldsEnabled(boolean flag, String... fieldNames) {

        if (!flag) {
            cleanFieldValueIfExist(fieldNames);
        }
        setFieldsMustInput(flag,fieldNames);
        setFieldsVisible(flag, fieldNames);
    }

    private void setFieldsVisible(boolean flag, String... fieldNames) {
        this.getView().setVisible(flag, fieldNames);
    }

    private void setFieldsMustInput(boolean flag, String... fieldNames) {
        for (String fieldName : fieldNames) {
            ((FieldEdit) getControl(fieldName)).setMustInput(flag);
        }
    }

    /**
     * 如果object模型中有值，则清空数据
     * @param fieldNames 字段名
     */
    private void cleanFieldValueIfExist(String... fieldNames){
        DynamicObject dataEntity = this.getModel().getDataEntity();

        for (String fieldName : fieldNames) {
            // Base data fields are tested through getString, and setValue(null) runs only when
            // that string is non-empty.
            if (!HRStringUtils.isEmpty(dataEntity.getString(fieldName))) {
                this.getModel().setValue(fieldName, null);
            }
        }
    }
}
