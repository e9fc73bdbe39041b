/*
 * Lists schedule sync records, newest first, and turns two link columns into modal views. The
 * number column opens the related work schedule, and the calendar model name column opens that
 * calendar model. Each click first loads the clicked record by its primary key and cancels the
 * list's default link handling. When the list sits inside a wtbd_calmodrecord parent form, closing
 * the list also closes that parent.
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
 * 排班同步记录
 */
public class CalSyncRecordList extends WorkCalComList {

    private HRBaseServiceHelper calSyncRecordHelper = new HRBaseServiceHelper("wtbd_calsyncrecord");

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
            DynamicObject calSyncRecord = getBaseHyperLinkInfo(args);
            toWorkSchedule(calSyncRecord.getLong("workschedule"), ShowType.Modal);
        } else if (StringUtils.equals("calendarmodelfid_name", args.getFieldName())) {
            DynamicObject calSyncRecord = getBaseHyperLinkInfo(args);
            // Both ids come from the queried record: the calendar model id, and the id read
            // through calendarmodelfid.
            toCalModel(calSyncRecord.getLong("calendarmodel"), ShowType.Modal, calSyncRecord.getLong("calendarmodelfid.id"));
        }
    }

    private DynamicObject getBaseHyperLinkInfo(HyperLinkClickArgs args) {
        BillListHyperLinkClickEvent billListHyperLinkClickEvent = (BillListHyperLinkClickEvent)args.getHyperLinkClickEvent();
        Long id = (Long)billListHyperLinkClickEvent.getCurrentRow().getPrimaryKeyValue();
        // Cancelling here stops the default link handling for both columns this method serves.
        args.setCancel(true);
        String fields =
                "id,workschedule,calendarmodel,calendarmodelfid";
        // Loads the single record whose id matches the clicked row, limited to the listed fields.
        return calSyncRecordHelper.queryOne(fields, new QFilter[] {new QFilter("id", "in", id)});
    }

}
