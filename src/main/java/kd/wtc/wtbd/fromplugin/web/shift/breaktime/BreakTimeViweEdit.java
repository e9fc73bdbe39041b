/*
 * View-form plugin for a break-time record. On the "btnedit" operation it opens the break-time
 * form in edit status, in the current form and for the same primary key, unless a shift references
 * the record. When that form closes, its return data is forwarded unchanged to this view's parent.
 * For example, "update" from BreakTimeEdit can reach BreakTimeList that way.
 */
package kd.wtc.wtbd.fromplugin.web.shift.breaktime;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class BreakTimeViweEdit extends HRDataBaseEdit {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // Every operation source is cast, so a source that is not a FormOperate raises a
        // ClassCastException.
        FormOperate formOperate= (FormOperate) afterDoOperationEventArgs.getSource();
        if (StringUtils.equals("btnedit",formOperate.getOperateKey())){
            boolean exist= BreakTimeViewHelper.checkReferenceOfShift(this.getView());
            // The helper has already shown the error, so the editor is simply not opened.
            if (exist){
                return;
            }
            BillShowParameter billShowParameter = new BillShowParameter();
            billShowParameter.setFormId("wtbd_breaktime");
            String editCaption = ResManager.loadKDString("修改休息时间", "BreakTimeViweEdit_0", "wtc-wtbd-formplugin", new Object[0]);
            billShowParameter.setCaption(editCaption);
            billShowParameter.getOpenStyle().setShowType(ShowType.InCurrentForm);
            IFormView parentView = getView().getParentView();
            // The parent page id is set only when a parent exists.
            if (parentView!=null){
                billShowParameter.setParentPageId(parentView.getPageId());
            }
            billShowParameter.setBillStatus(BillOperationStatus.EDIT);
            billShowParameter.setShowTitle(true);
            billShowParameter.setCloseCallBack(new CloseCallBack(this, "wtbd_breaktimeview"));
            // The same primary key makes the opened form load this record, not a new one.
            billShowParameter.setPkId(getModel().getDataEntity().getPkValue());
            this.getView().showForm(billShowParameter);
        }

    }



    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        Object returnData=closedCallBackEvent.getReturnData();
        // Passing the data on lets the list's closed callback react to the editor's result.
        this.getView().returnDataToParent(returnData);
    }
}
