/*
 * Lists work schedules with the most recently modified first. When the "batchnew" operation
 * finishes, it opens the batch work schedule form in a new main tab in add-new state, passing on
 * the cached creating organization.
 */
package kd.wtc.wtbd.fromplugin.web.workschedule;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 工作日程表列表
 *
 */
public class WorkScheduleList extends HRDataBaseList {
    @Override
    public void setFilter(SetFilterEvent evt) {
        // 默认按照更新时间排序
        super.setFilter(evt);
        // The sort order is set after the parent's filter setup, so it replaces any order the
        // parent set.
        evt.setOrderBy("modifytime desc");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Other operations are ignored here, and the parent's afterDoOperation is not called.
        if (HRStringUtils.equals(operateKey, "batchnew")) {
            this.showForm();
        }
    }

    private void showForm() {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("wtbd_batchworkschedule");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The value stored in this list's page cache under "createOrg" is passed to the new form
        // as its "useorgId" custom parameter.
        final String useOrgID = this.getPageCache().get("createOrg");
        showParameter.setCustomParam("useorgId", useOrgID);
        showParameter.setStatus(OperationStatus.ADDNEW);
        showParameter.setBillStatus(BillOperationStatus.ADDNEW);
        showParameter.setCaption(ResManager.loadKDString("批量新增工作日程表", "WorkScheduleList_0", "wtc-wtbd-formplugin", new Object[0]));
        this.getView().showForm(showParameter);
    }
}
