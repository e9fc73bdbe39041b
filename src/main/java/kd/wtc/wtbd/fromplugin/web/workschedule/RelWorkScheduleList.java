/*
 * A list of work schedules, built on WorkCalComList, that sorts by most recent modification and
 * turns several list operations into follow-up forms. Before syncplanroster runs,
 * beforeDoOperation requires exactly one selected schedule that is linked to at least one
 * attendance file. After a successful sync, change, records or syncplanroster, afterDoOperation
 * passes to toCusForm, which opens the matching form with the selected ids and the creation
 * organisation cached on this page. Hyperlinks on the calendar model name and on the number open
 * the related calendar model or the schedule itself in a new tab, through toCalModel and
 * toWorkSchedule.
 */
package kd.wtc.wtbd.fromplugin.web.workschedule;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbd.business.workschedule.WorkScheduleHelper;
import kd.wtc.wtbs.common.constants.WTCBaseKDString;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * @Description 人员工作日程
 */
public class RelWorkScheduleList extends WorkCalComList {
    @Override
    public void setFilter(SetFilterEvent filter) {
        // Only the ordering is set here: newest modification first.
        filter.setOrderBy("modifytime desc");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        if ("syncplanroster".equals(source.getOperateKey())) {
            // Cancels unless exactly one row is selected. The tip inserts the operation's
            // localised name into the shared select-only-one message.
            if (this.getSelectedRows() != null && this.getSelectedRows().size() != 1) {
                args.setCancel(true);
                this.getView().showTipNotification(
                    MessageFormat.format(WTCBaseKDString.getOnlySelectOneTip(), source.getOperateName().getLocaleValue()));
                return;
            }
            List<Long> workSchIds =
                this.getSelectedRows().stream().map(row -> (Long)row.getPrimaryKeyValue()).collect(Collectors.toList());
            // Passes null for the other two arguments. An empty result means no attendance file
            // references this schedule, so the sync is cancelled with a tip.
            List<Long> attFileIdsOfWsIds = WorkScheduleHelper.getAttFileIdsOfWsIds(workSchIds, null, null);
            if (WTCCollections.isEmpty(attFileIdsOfWsIds)) {
                args.setCancel(true);
                this.getView().showTipNotification(ResManager
                    .loadKDString("\u8be5\u5de5\u4f5c\u65e5\u7a0b\u8868\u672a\u88ab\u8003\u52e4\u6863\u6848\u5173\u8054\uff0c\u65e0\u6cd5\u6267\u884c\u540c\u6b65\u8ba1\u5212\u6392\u73ed\u3002", "RelWorkScheduleList_0", "wtc-wtbd-formplugin", new Object[0]));
                return;
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // A follow-up form opens only when the operation itself reports success, so a failed
        // operation opens nothing.
        if (("sync".equals(operateKey) || "change".equals(operateKey) || "records".equals(operateKey)
                || "syncplanroster".equals(operateKey)) && args.getOperationResult().isSuccess()) {
            toCusForm(operateKey);
        }
    }

    private void toCusForm(String operateKey) {
        // Collects the primary keys of all selected rows into an untyped list.
        List ids =
            this.getSelectedRows().stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
        Map<String, Object> cusMap = Maps.newHashMap();
        cusMap.put("ids", ids);
        // 传递创建组织
        cusMap.put("org", getPageCache().get("createOrg"));
        FormShowParameter formShowParameter = new FormShowParameter();
        // Every target opens as a modal by default; records overrides this to a new main tab.
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParams(cusMap);
        // sync and change register close callbacks with distinct action ids, so the close handler
        // can tell which popup returned. records and syncplanroster register no callback.
        if ("sync".equals(operateKey)) {
            formShowParameter.setFormId("wtbd_relworkschedulesync");
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "PAGE_CALL_BACK_FROM_SYNCMODAL"));
        } else if ("change".equals(operateKey)) {
            formShowParameter.setFormId("wtbd_changemodel");
            StyleCss style = new StyleCss();
            // The change form is sized to 90% of the window in both directions.
            style.setHeight("90%");
            style.setWidth("90%");
            formShowParameter.getOpenStyle().setInlineStyleCss(style);
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "PAGE_CALL_BACK_FROM_CHANGEMODAL"));
        } else if ("records".equals(operateKey)) {
            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            formShowParameter.setFormId("wtbd_calmodrecord");
        } else if ("syncplanroster".equals(operateKey)) {
            // For this target, the ids entry is replaced by a Base64 serialised form of the id
            // list.
            cusMap.put("ids", SerializationUtils.serializeToBase64(ids));
            formShowParameter.setFormId("wts_schsyncroster");
        }
        this.getView().showForm(formShowParameter);
    }

    /**
     * 日历生成规则,工作日程表链接
     */
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // For the calendar model name link, the default link action is cancelled. The schedule is
        // then queried by the clicked row's id to get its calendar model id and calendarmodelfid,
        // which are passed to toCalModel.
        if (StringUtils.equals("calendarmodel_name", args.getFieldName())) {
            BillListHyperLinkClickEvent billListHyperLinkClickEvent =
                (BillListHyperLinkClickEvent)args.getHyperLinkClickEvent();
            Long id = (Long)billListHyperLinkClickEvent.getCurrentRow().getPrimaryKeyValue();
            args.setCancel(true);
            HRBaseServiceHelper workScheduleHelper = new HRBaseServiceHelper("wtbd_workschedule");
            String fields = "id,name,number,calendarmodel.name,calendarmodel.id,calendarmodelfid";
            // queryOne uses an "in" filter holding the single clicked id.
            DynamicObject workSchedule =
                workScheduleHelper.queryOne(fields, new QFilter[] {new QFilter("id", "in", id)});
            toCalModel(workSchedule.getLong("calendarmodel.id"), ShowType.MainNewTabPage,
                workSchedule.getLong("calendarmodelfid"));
        } else if (StringUtils.equals("number", args.getFieldName())) {
            // A click on the number link is also cancelled and instead opens the clicked schedule
            // in a new main tab.
            args.setCancel(true);
            BillListHyperLinkClickEvent billListHyperLinkClickEvent =
                (BillListHyperLinkClickEvent)args.getHyperLinkClickEvent();
            Long id = (Long)billListHyperLinkClickEvent.getCurrentRow().getPrimaryKeyValue();
            //编号
            toWorkSchedule(id, ShowType.MainNewTabPage);
        }
    }
}
