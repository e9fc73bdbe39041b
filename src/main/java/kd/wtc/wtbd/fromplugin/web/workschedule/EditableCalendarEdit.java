/*
 * Keeps a popup calendar's displayed month in step with its parent page. On binding, showmonth is
 * copied from the parent, and every change to showmonth is written back to the parent and pushed
 * to it. The previous-month and next-month operations are cancelled and handled here by moving
 * showmonth one natural month through setShowMonth.
 */
package kd.wtc.wtbd.fromplugin.web.workschedule;

import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class EditableCalendarEdit extends HRDataBaseEdit {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IFormView view = this.getView();
        IFormView parentView = view.getParentView();
        // Opened without a parent, the month stays at its default.
        if (parentView == null) return;
        this.getModel().setValue("showmonth", parentView.getModel().getValue("showmonth"));
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        String key = evt.getProperty().getName();
        // 显示月份改变触发
        if (key.equals("showmonth")) {
            IFormView view = this.getView();
            IFormView parentView = view.getParentView();
            if (parentView == null) {
                return;
            }
            // 将显示月份回传给父页面
            parentView.getModel().setValue("showmonth", this.getModel().getValue("showmonth"));
            view.sendFormAction(parentView);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        // Only the two navigation operations are intercepted; all others run normally.
        switch (operateKey) {
            case "premonth":
                this.setShowMonth2PreMonthIfExist();
                // Cancelled after the month is moved, so the operation itself does nothing
                // further.
                args.setCancel(true);
                break;
            case "nextmonth":
                this.setShowMonth2NextMonthIfExist();
                args.setCancel(true);
                break;
        }
    }

    /**
     * 设置显示月份为上一自然月
     */
    private void setShowMonth2PreMonthIfExist() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Date showMonth = dataEntity.getDate("showmonth");
        if (showMonth == null) return;
        // Normalising to the first day of the month at midnight before shifting means, for
        // example, that a value on day 31 steps cleanly to the first day of the previous month.
        Date curMonthFirstDate = WorkScheduleEdit.getMonthStartDayZeroTime(showMonth);
        Date preMonthFirstDate = WTCDateUtils.add(curMonthFirstDate, Calendar.MONTH, -1);
        this.setShowMonth(preMonthFirstDate);
    }

    /**
     * 设置显示月份为下一自然月
     */
    private void setShowMonth2NextMonthIfExist() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Date showMonth = dataEntity.getDate("showmonth");
        if (showMonth == null) return;
        Date curMonthFirstDate = WorkScheduleEdit.getMonthStartDayZeroTime(showMonth);
        Date nextMonthFirstDate = WTCDateUtils.add(curMonthFirstDate, Calendar.MONTH, 1);
        this.setShowMonth(nextMonthFirstDate);
    }

    private void setShowMonth(Date showMonth){
        this.getModel().setValue("showmonth", showMonth);
        // Clears the business-changed flag for showmonth, so paging through months does not count
        // as a data change on this form.
        this.getModel().getDataEntity().getDataEntityState()
            .setBizChanged(this.getModel().getProperty("showmonth").getOrdinal(), false);
    }
}
