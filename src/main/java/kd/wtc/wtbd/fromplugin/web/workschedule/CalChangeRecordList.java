/*
 * Lists schedule change records, newest first, and turns three link columns into modal views. The
 * number column opens the related work schedule, and the before and after calendar model name
 * columns open the matching calendar model. Each click first loads the clicked record by its
 * primary key and cancels the list's default link handling. When the list sits inside a
 * wtbd_calmodrecord parent form, closing the list also closes that parent.
 */
package kd.wtc.wtbd.fromplugin.web.workschedule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 排班调整记录
 */
public class CalChangeRecordList extends WorkCalComList {

    private HRBaseServiceHelper calChangeRecordHelper = new HRBaseServiceHelper("wtbd_calchangerecord");

    @Override
    public void setFilter(SetFilterEvent filter) {
        // Only the sort order is set here, by modifytime descending; no QFilter is added.
        filter.setOrderBy("modifytime desc");
    }

    @Override
    public void beforeClosed(final BeforeClosedEvent closedEvent) {
        super.beforeClosed(closedEvent);
        if (null != getView().getParentView() && "wtbd_calmodrecord".equals(getView().getParentView()
                .getFormShowParameter().getFormId())) {
            // The close operation runs on the parent view, and its action is then sent through
            // this view, so the parent closes together with the list.
            getView().getParentView().invokeOperation("close");
            getView().sendFormAction(getView().getParentView());
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        if (StringUtils.equals("number", args.getFieldName())) {
            DynamicObject calChangeRecord = getBaseHyperLinkInfo(args);
            toWorkSchedule(calChangeRecord.getLong("workschedule"), ShowType.Modal);
        } else if (StringUtils.equals("precalmodelfid_name", args.getFieldName())) {
            DynamicObject calChangeRecord = getBaseHyperLinkInfo(args);
            // Both ids come from the queried record: the pre-change calendar model id, and the id
            // read through precalmodelfid.
            toCalModel(calChangeRecord.getLong("precalrmodel"), ShowType.Modal, calChangeRecord.getLong("precalmodelfid.id"));
        } else if (StringUtils.equals("aftercalrmodelfid_name", args.getFieldName())) {
            DynamicObject calChangeRecord = getBaseHyperLinkInfo(args);
            toCalModel(calChangeRecord.getLong("aftercalrmodel"), ShowType.Modal, calChangeRecord.getLong("aftercalrmodelfid.id"));
        }
    }

    private DynamicObject getBaseHyperLinkInfo(HyperLinkClickArgs args) {
        BillListHyperLinkClickEvent billListHyperLinkClickEvent = (BillListHyperLinkClickEvent)args.getHyperLinkClickEvent();
        Long id = (Long)billListHyperLinkClickEvent.getCurrentRow().getPrimaryKeyValue();
        // Cancelling here stops the default link handling for every column this method serves.
        args.setCancel(true);
        String fields = "id,workschedule.id,precalrmodel.id,aftercalrmodel.id,precalmodelfid,aftercalrmodelfid";
        // Loads the single record whose id matches the clicked row, limited to the listed fields.
        return calChangeRecordHelper.queryOne(fields, new QFilter[] {new QFilter("id", "in", id)});
    }

}
