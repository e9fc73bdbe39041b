/*
 * Edit-form plugin for a single break-time record. It recomputes the break length in minutes
 * whenever a start or end time or a reference day changes. Saving is blocked while any shift
 * references the record. After a save or update it returns the operation key to the parent and
 * refreshes the parent's "billlistap" list.
 */
package kd.wtc.wtbd.fromplugin.web.shift.breaktime;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbd.common.utils.SetMustInputLogUtil;

public class BreakTimeEdit extends HRDataBaseEdit {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Status is set to "C" before every operation, before the save check runs.
        getModel().setValue("status", "C");
        if (args.getSource() instanceof FormOperate) {
            FormOperate operate = (FormOperate) args.getSource();
            if ("save".equals(operate.getOperateKey())) {
                // A referenced record cancels the save. BreakTimeViewHelper has already shown the
                // error.
                boolean exist= BreakTimeViewHelper.checkReferenceOfShift(this.getView());
                args.setCancel(exist);
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propertyName=args.getProperty().getName();
        switch (propertyName) {
            case "brestartdate":
            case "breenddate":
            case "refendday":
            case"refstartday":
                countBreakMinute();
                break;
            default:
                break;
        }
    }

    /**
     * Times are held in seconds, and -1 means a time is not yet set. A reference day of "C" shifts
     * that time by 24 hours. For example, a start of 79200 (22:00) and an end of 7200 with
     * refendday "C" gives 93600 - 79200 = 14400 seconds, so breakminute is 240.
     */
    private void countBreakMinute() {
        DynamicObject dynamicObject = this.getModel().getDataEntity();
        int breakStartTime = dynamicObject.getInt("brestartdate");
        int breakEndTime = dynamicObject.getInt("breenddate");
        if (breakEndTime==-1|| breakStartTime==-1) {
            return;
        }
        String refDayStart = dynamicObject.getString("refstartday");
        String refDayEnd = dynamicObject.getString("refendday");
        if( "C".equals(refDayStart)){
            breakStartTime+=24*3600;
        }
        if( "C".equals(refDayEnd)){
            breakEndTime+=24*3600;
        }
        // The error does not stop the calculation. A zero or negative difference is stored as 0 by
        // the Math.max below.
        if (breakEndTime<=breakStartTime){
            getView().showErrorNotification(ResManager.loadKDString("休息开始时间必须小于休息结束时间。", "BreakTimeEdit_0", "wtc-wtbd-formplugin",new Object[0]));
        }
        int breakMin = (breakEndTime - breakStartTime) / 60;
        dynamicObject.set("breakminute", Math.max(breakMin, 0));

        // Without this refresh the recomputed minutes are not shown on screen.
        this.getView().updateView();

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        IFormView parentView = this.getView().getParentView();
        if ((("save").equals(operateKey) || "update".equals(operateKey))) {
            // BreakTimeList.closedCallBack receives this key as the form's return data.
            this.getView().returnDataToParent(operateKey);

            if (parentView!=null){
                BillList billlistap = parentView.getControl("billlistap");
                if (billlistap != null) {
                    billlistap.refresh();
                    // Runs only when the parent has the list control, so the refreshed list
                    // reaches the client.
                    this.getView().sendFormAction(parentView);
                }

            }
        }
    }

    /**
     * 根据时间选择的属性，设置其必填项
     */
    @Override
    public void afterBindData(EventObject e) {
        SetMustInputLogUtil.setMustInputByTime("brestartdate", getView());
        SetMustInputLogUtil.setMustInputByTime("breenddate", getView());
    }
}
