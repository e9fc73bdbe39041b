/*
 * List plugin for break-time records. On "breaktime_new" it opens an add-new form modally, with a
 * close callback keyed "wtbd_breaktime". On "breaktime_delete" it refreshes the view. When the
 * child form closes, a success toast appears only for the "update" result.
 */
package kd.wtc.wtbd.fromplugin.web.shift.breaktime;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.bill.BillView;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class BreakTimeList extends HRDataBaseList {

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        if (!((getView().getParentView() instanceof BaseView) || (getView().getParentView() instanceof BillView))) {
            return;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // The return data must be a String or null; any other type fails the cast. BreakTimeEdit
        // returns its operation key here.
        String returnData = (String) closedCallBackEvent.getReturnData();
        if (("save").equals(returnData) || "update".equals(returnData)) {
            // A "save" result passes the outer test but shows no message.
            if ("update".equals(returnData)) {
                String saveTips = ResManager.loadKDString("保存成功。", "BreakTimeList_0", "wtc-wtbd-formplugin", new Object[0]);
                // The toast stays for 3000 milliseconds.
                this.getView().showSuccessNotification(saveTips,  Integer.valueOf(3000));
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if ("breaktime_delete".equals(operateKey)){
            this.getView().updateView();
        }
        if ("breaktime_new".equals(operateKey)){
            BillShowParameter billShowParameter = new BillShowParameter();
            billShowParameter.setFormId("wtbd_breaktime");
            String newCaption = String.format(ResManager.loadKDString("休息时间", "BreakTimeList_1", "wtc-wtbd-formplugin", new Object[0]));
            billShowParameter.setCaption(newCaption);
            billShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            billShowParameter.setBillStatus(BillOperationStatus.ADDNEW);
            billShowParameter.setShowTitle(true);
            // The callback ties closing of the new form to closedCallBack above.
            billShowParameter.setCloseCallBack(new CloseCallBack(this, "wtbd_breaktime"));
            this.getView().showForm(billShowParameter);
        }
    }
}
