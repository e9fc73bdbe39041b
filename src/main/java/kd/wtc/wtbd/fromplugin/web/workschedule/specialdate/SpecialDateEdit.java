/*
 * Form plugin for editing special-date parameters. It narrows the todatetype picker to off-day and
 * workday date types, excluding the special rest type, and allows only one selection. After data
 * binding it hides the bar_modify button unless the form was opened from a list of the same
 * entity. When a start or end date changes and that row has both dates, it asks SpecialDateService
 * whether the entryentity rows overlap and shows an error if they do.
 */
package kd.wtc.wtbd.fromplugin.web.workschedule.specialdate;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbd.common.constants.workschedule.WorkSchKDString;
import kd.wtc.wtbs.business.workschedule.specialdate.SpecialDateService;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.enums.workschedule.DateTypeEnum;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * 特殊日期参数-编辑页面
 */
public class SpecialDateEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    private static final Log LOG = LogFactory.getLog(SpecialDateEdit.class);

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // 给调休日期类型添加过滤条件
        BasedataEdit toDateType = getControl("todatetype");
        // No F7 filtering is registered when the form has no todatetype control.
        if (toDateType != null) {
            toDateType.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        IFormView parentView = getView().getView(getView().getFormShowParameter().getParentPageId());
        // A null or non-list parent, or a list of another entity, falls through and the revise
        // button is hidden.
        if (parentView instanceof ListView && ((ListView) parentView).getEntityTypeId().equals(getView().getEntityId())) {
            return;
        }
        //隐藏修订按钮
        getView().setVisible(Boolean.FALSE, "bar_modify");
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        if ("todatetype".equals(beforeF7SelectEvent.getProperty().getName())) {
            // Date types must have an off-day or workday property code, and the special rest type
            // is excluded by id.
            QFilter qFilter = new QFilter("dateproperty.number", "in", Lists.newArrayList(DateAttribute.OFFDAY.getCode(), DateAttribute.WORKDAY.getCode()));
            qFilter.and("id", "!=", DateTypeEnum.REST_SPECIAL.getId());
            beforeF7SelectEvent.getCustomQFilters().add(qFilter);
            // The cast assumes the picker is a list form.
            ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            formShowParameter.setMultiSelect(false);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        String name = evt.getProperty().getName();
        ChangeData[] changeDataArr = evt.getChangeSet();
        // An empty change set means nothing to check.
        if (changeDataArr == null || changeDataArr.length <= 0) {
            return;
        }
        if ( ("startdate".equals(name) || "enddate".equals(name))){
            DynamicObject entry = changeDataArr[0].getDataEntity();
            // Only the first changed row is inspected, and the overlap check waits until both of
            // its dates are filled.
            if (entry.get("startdate") == null || entry.get("enddate") == null) {
                return;
            }
           // The check covers the whole entry collection, not just the edited row. The error does
           // not undo the change.
           boolean isCross =  SpecialDateService.getInstance().validateTimeCross(getModel().getDataEntity(true).getDynamicObjectCollection("entryentity"));
           LOG.info("validateTimeCross.isCross:{}", isCross);
           if (isCross) {
               this.getView().showErrorNotification(WorkSchKDString.getTimePeriodCrossErrTip());
           }
        }
    }
}
