/*
 * Drives a date type adjustment form. Changing the header weekday, date type or shift-off type
 * selections rebuilds the entry grid as their cross product. Each row then gets derived
 * "combination" text and a business-meaning description. The todatetype lookup is filtered per row
 * and is single-select. Descriptions are rebuilt for one row when its todatetype changes, and for
 * all rows on bind or after a rebuild, because initEntry ends in setCombination, which ends in
 * setBusinessMeaning.
 */
package kd.wtc.wtbd.fromplugin.web.workschedule.datetypeadj;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbd.common.constants.workschedule.WorkSchKDString;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.enums.workschedule.DateTypeEnum;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * @Description 日期类型调整插件
 */
public class DateTypeAdjEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    private static final Log LOG = LogFactory.getLog(DateTypeAdjEdit.class);

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        // Stores "wtp" under the checkRightAppId custom parameter before the form opens, so
        // whatever reads that parameter sees this app code.
        evt.getFormShowParameter().setCustomParam("checkRightAppId", "wtp");
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        BasedataEdit toDateType = this.getControl("todatetype");
        // The lookup filter is only hooked when the form actually has a todatetype control;
        // without the null check registration would fail on a layout lacking it.
        if(toDateType!=null){
            toDateType.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        if("todatetype".equals(beforeF7SelectEvent.getProperty().getName())){
            DynamicObjectCollection entryEntity = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            // The event's row index selects the entry being edited, so the exclusion below uses
            // that row's own source type.
            DynamicObject currSelectedEntry = entryEntity.get(beforeF7SelectEvent.getRow());
            // Only date types whose date property is off day or workday are offered, minus the
            // row's fromdatetype, so a row can never map a type onto itself.
            QFilter qFilter = new QFilter("dateproperty.number","in", Lists.newArrayList(new String[]{DateAttribute.OFFDAY.getCode(),DateAttribute.WORKDAY.getCode()}));
            qFilter.and("id","!=",currSelectedEntry.getLong("fromdatetype.id"));
            beforeF7SelectEvent.getCustomQFilters().add(qFilter);
            ListShowParameter formShowParameter =  (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            // Each row holds a single target type, so multi-selection is turned off.
            formShowParameter.setMultiSelect(false);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        // An empty or missing change set is ignored; for todatetype only the first change's row is
        // processed.
        if(args.getChangeSet() != null && args.getChangeSet().length > 0){
            switch (name) {
                case "dayofweeks":
                case "datetypes":
                case "shiftofftypes":
                    // Any change to the header selections discards and regenerates the whole grid.
                    initEntry();
                    break;
                case "todatetype":
                    setBusinessMeaning(args.getChangeSet()[0].getRowIndex());
                    validateInputSpecialDate(args);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 如果触发日期调整时选择了特殊调休，引导录入特殊调休
     * @param args
     */
    private void validateInputSpecialDate(PropertyChangedArgs args) {
        // The instanceof check skips a cleared value, which is not a DynamicObject.
        if(args.getChangeSet()[0].getNewValue() instanceof DynamicObject){
            DynamicObject newValue = (DynamicObject) args.getChangeSet()[0].getNewValue();
            if(DateTypeEnum.REST_SPECIAL.getId() == newValue.getLong("id")){
                // A special rest target with no header special date (id 0) only raises a
                // notification; the chosen value is kept.
                if(this.getModel().getDataEntity().getLong("specialdate.id") == 0){
                    this.getView().showErrorNotification(WorkSchKDString.getSpecialDateInputTip());
                }
            }
        }
    }

    @Override
    public void beforeBindData(EventObject evt) {
        // Rows loaded with the document get their combination and meaning text filled before
        // display.
        this.setCombination();
    }

    /**
     * 设置场景业务描述
     * @param index
     */
    private void setBusinessMeaning(int index){
        DynamicObjectCollection entryEntity = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        // Used when one row's todatetype changes, so only that row's description is rebuilt.
        setBusinessMeaning(entryEntity, index);
    }

    /**
     * 设置场景业务描述
     */
    private void setBusinessMeaning() {
        DynamicObjectCollection entryEntity = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        for (int i = 0; i < entryEntity.size(); i++) {
            // Rebuilds the description for every row, used after bind or grid regeneration.
            setBusinessMeaning(entryEntity, i);
        }
    }

    /**
     * Picks one of four templates depending on whether shiftofftype and todatetype are set; for
     * example, no shift type but a target set uses the trim template with weekday label, source
     * name, target name and target date property name. Rows lacking a weekday or source type name
     * are left untouched.
     */
    private void setBusinessMeaning(DynamicObjectCollection entryEntity,int index){
        DynamicObject entry = entryEntity.get(index);
        ComboProp comboProp = (ComboProp) entry.getDataEntityType().getProperties().get("dayofweek");
        ComboProp shiftOffTypeComboProp = (ComboProp) entry.getDataEntityType().getProperties().get("shiftofftype");
        // getValueFast yields the stored combo value, which getItemByName later turns into item
        // text for display.
        String dayOfWeek = (String)comboProp.getValueFast(entry);
        String shiftOffType = (String)shiftOffTypeComboProp.getValueFast(entry);
        String fromDateTypeName = entry.getString("fromdatetype.name");
        String toDateTypeName = entry.getString("todatetype.name");
        if (HRStringUtils.isNotEmpty(dayOfWeek) && HRStringUtils.isNotEmpty(fromDateTypeName)) {
            String dayOfWeekItem = comboProp.getItemByName(dayOfWeek);
            String busMeaning;
            if(HRStringUtils.isNotEmpty(shiftOffType)){
                String shiftOffTypeItem = shiftOffTypeComboProp.getItemByName(shiftOffType);
                if(HRStringUtils.isNotEmpty(toDateTypeName)){
                    String toDatePropName = entry.getString("todatetype.dateproperty.name");
                    busMeaning = MessageFormat.format(WorkSchKDString.getDateTypeCombinationShiftOffTrimDesc(), dayOfWeekItem, shiftOffTypeItem, fromDateTypeName, toDateTypeName, toDatePropName);
                }else{
                    busMeaning = MessageFormat.format(WorkSchKDString.getDateTypeCombinationShiftOffNoTrimDesc(), dayOfWeekItem, shiftOffTypeItem, fromDateTypeName);
                }
            }else{
                if(HRStringUtils.isNotEmpty(toDateTypeName)){
                    String toDatePropName = entry.getString("todatetype.dateproperty.name");
                    busMeaning = MessageFormat.format(WorkSchKDString.getDateTypeCombinationTrimDesc(), dayOfWeekItem, fromDateTypeName, toDateTypeName, toDatePropName);
                }else{
                    busMeaning = MessageFormat.format(WorkSchKDString.getDateTypeCombinationNoTrimDesc(), dayOfWeekItem, fromDateTypeName);
                }
            }
            this.getModel().setValue("busmeaning", busMeaning, index);
        }
    }

    /**
     * 设置组合
     */
    private void setCombination() {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObjectCollection entryEntity = dataEntity.getDynamicObjectCollection("entryentity");
        ComboProp dayOfWeekComboProp = null;
        ComboProp shiftOffTypeComboProp = null;
        // The combo properties come from the first row; with no rows they stay null and the loop
        // does nothing.
        if (entryEntity.size() > 0) {
            dayOfWeekComboProp = (ComboProp) entryEntity.get(0).getDataEntityType().getProperties().get("dayofweek");
            shiftOffTypeComboProp = (ComboProp) entryEntity.get(0).getDataEntityType().getProperties().get("shiftofftype");
        }

        for (int i = 0; i < entryEntity.size(); i++) {
            DynamicObject entry = entryEntity.get(i);
            String dayOfWeek = dayOfWeekComboProp == null ? "" : (String)dayOfWeekComboProp.getValueFast(entry);
            String fromDateTypeName = entry.getString("fromdatetype.name");
            String shiftOffType = shiftOffTypeComboProp == null ? "" : (String)shiftOffTypeComboProp.getValueFast(entry);
            if (HRStringUtils.isNotEmpty(dayOfWeek) && HRStringUtils.isNotEmpty(fromDateTypeName)) {
                String dayOfWeekItem = dayOfWeekComboProp == null ? "" : dayOfWeekComboProp.getItemByName(dayOfWeek);
                if(HRStringUtils.isEmpty(shiftOffType)){
                    // With weekday item "A" and source type "B" this yields "A + B"; with a shift
                    // type "C" the form below yields "A + C + B".
                    this.getModel().setValue("combination", MessageFormat.format("{0} + {1}", dayOfWeekItem, fromDateTypeName), i);
                }else {
                    String shiftOffTypeName = shiftOffTypeComboProp == null ? "" : shiftOffTypeComboProp.getItemByName(shiftOffType);
                    this.getModel().setValue("combination", MessageFormat.format("{0} + {1} + {2}", dayOfWeekItem, shiftOffTypeName, fromDateTypeName), i);
                }
            }
        }
        // Descriptions depend on the same fields, so they are refreshed right after the
        // combinations.
        setBusinessMeaning();
    }


    /**
     * 初始化明细
     */
    private void initEntry() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String dayOfWeeksVal = dataEntity.getString("dayofweeks");
        DynamicObjectCollection dateTypes = dataEntity.getDynamicObjectCollection("datetypes");
        String shiftOffTypesVal = dataEntity.getString("shiftofftypes");
        // Without at least one weekday and one date type the grid is kept as is and only the
        // derived text is refreshed.
        if (HRStringUtils.isNotEmpty(dayOfWeeksVal) && !dateTypes.isEmpty()) {
            LOG.info("initEntry:{}",dayOfWeeksVal);
            // The multi-select value is comma-joined; empty pieces, such as those from leading or
            // trailing commas, are dropped.
            String[] dayOfWeeks = Arrays.stream(dayOfWeeksVal.split(",")).filter(HRStringUtils::isNotEmpty).toArray(String[]::new);
            String[] shiftOffTypes = shiftOffTypesVal != null ? Arrays.stream(shiftOffTypesVal.split(",")).filter(HRStringUtils::isNotEmpty).toArray(String[]::new) : new String[0];
            TableValueSetter tableValueSetter = new TableValueSetter();
            tableValueSetter.addField("dayofweek");
            tableValueSetter.addField("fromdatetype");
            // index advances only on the last set of each row, so every field of one combination
            // lands in the same row. Rows total weekdays × shift types × date types, e.g. 2 × 3 ×
            // 2 = 12.
            int index = 0;
            if(shiftOffTypes.length ==0){
                for (String dayOfWeek : dayOfWeeks) {
                    for (DynamicObject dateType : dateTypes) {
                        tableValueSetter.set("dayofweek", dayOfWeek, index);
                        // Each datetypes element is a multi-select row whose fbasedataid holds the
                        // referenced date type.
                        tableValueSetter.set("fromdatetype", dateType.getDynamicObject("fbasedataid").getLong("id"), index++);
                    }
                }
            }else{
                tableValueSetter.addField("shiftofftype");
                for (String dayOfWeek : dayOfWeeks) {
                    for(String shiftOffType: shiftOffTypes){
                        for (DynamicObject dateType : dateTypes) {
                            tableValueSetter.set("dayofweek", dayOfWeek,index);
                            tableValueSetter.set("shiftofftype",shiftOffType, index);
                            tableValueSetter.set("fromdatetype", dateType.getDynamicObject("fbasedataid").getLong("id"),index++);
                        }
                    }
                }
            }
            AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
            // Existing rows, including any todatetype already chosen, are deleted before the new
            // rows are created.
            model.deleteEntryData("entryentity");
            model.batchCreateNewEntryRow("entryentity", tableValueSetter);
        }
        // Runs even when the grid was not rebuilt, so the derived text always reflects the current
        // rows.
        setCombination();
    }
}
