/*
 * Opens records from work calendar list pages in new main tabs: toCalModel shows a calendar model
 * in view status, and toWorkSchedule opens a work schedule for editing.
 */
package kd.wtc.wtbd.fromplugin.web.workschedule;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.ShowType;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 实现工作日历列表页的日历模型跳转
 *
 */
abstract class WorkCalComList extends HRDataBaseList {

    /**
     * 跳转到日历模型详情页面
     *
     * @param calModelId 被选中的日历模型id
     */
    protected void toCalModel(Long calModelId, ShowType showType, Long calModelFid) {
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId("wtbd_calendarmodel");
        billShowParameter.getOpenStyle().setShowType(showType);
        //设置页面状态为浏览
        billShowParameter.setStatus(OperationStatus.VIEW);
        billShowParameter.setShowTitle(true);
        // The model is loaded by calModelFid as primary key, while calModelId is passed as the
        // boid parameter along with history-view flags for the opened form.
        billShowParameter.setCustomParam("boid", calModelId);
        billShowParameter.setCustomParam("fromPage", "fromHisAction");
        billShowParameter.setCustomParam("his_modify_from_Link", Boolean.TRUE);
        billShowParameter.setCustomParam("skipCheckField", Boolean.TRUE);
        billShowParameter.setCustomParam("his_action", "open_data_page");
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        billShowParameter.setPkId(calModelFid);
        getView().showForm(billShowParameter);
    }

    protected void toWorkSchedule(Long workScheduleId, ShowType showType) {
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.getOpenStyle().setShowType(showType);
        billShowParameter.setFormId("wtbd_workschedule");
        // Both bill status and form status are set to edit, whereas toCalModel sets only a view
        // status.
        billShowParameter.setBillStatus(BillOperationStatus.EDIT);
        billShowParameter.setStatus(OperationStatus.EDIT);
        billShowParameter.setShowTitle(true);
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        billShowParameter.setPkId(workScheduleId);
        getView().showForm(billShowParameter);
    }
}
