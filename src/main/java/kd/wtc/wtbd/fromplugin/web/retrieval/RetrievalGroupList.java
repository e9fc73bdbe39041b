/*
 * Drives the tree list of retrieval groups. Outside lookup mode, both the list rows (setFilter)
 * and the tree nodes (setCustomerParam) are limited to categories "2" or "3" minus the ids hidden
 * by RetrievalMCConfig. Tree nodes are sorted by level, index and newest creation, while list rows
 * are sorted by modification time and numberx. Before a bill opens, beforeShowBill blocks new
 * records under a group-type "3" node, opens preset records read-only unless they are being
 * copied, and always shows the bill as a modal.
 */
package kd.wtc.wtbd.fromplugin.web.retrieval;

import java.util.List;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.mvc.list.TreeListModel;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbd.business.retrieval.service.RetrievalMCConfig;
import kd.wtc.wtbd.common.constants.scenecfg.SceneCfgKDString;
import kd.wtc.wtbs.common.util.WTCGrayscaleUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;

public class RetrievalGroupList extends StandardTreeListPlugin {

    private HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("wtbd_retrievalgroup");

    @Override
    public void refreshNode(RefreshNodeEvent refreshNodeEvent) {
        TreeListModel treeModel = (TreeListModel)this.getTreeModel();
        // The order is put into the query parameters before the super call, so refreshed nodes
        // come back sorted: lower levels first, then by index, and newest first among equal
        // indexes.
        treeModel.getQueryParas().put("order", "level asc,index asc,createtime desc");
        super.refreshNode(refreshNodeEvent);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        // For delete, the operation's own list selection is written back onto the event args.
        if (WTCStringUtils.equals("delete", operateKey)) {
            args.setListSelectedData(operate.getListSelectedData());
        }
    }

    @Override
    public void setFilter(SetFilterEvent evt) {
        super.setFilter(evt);
        ListShowParameter showParameter = (ListShowParameter)this.getView().getFormShowParameter();
        // Lookup lists skip the category and hidden-id restriction.
        if (!showParameter.isLookUp()) {

            QFilter itemGroupQFilter = new QFilter("category", "in", Lists.newArrayList(new String[]{"2", "3"}));
            itemGroupQFilter.and("id", "not in", RetrievalMCConfig.defaultConfig().getHiddenRetrievalGroupIds());
            evt.getCustomQFilters().add(itemGroupQFilter);
        }
        // The order applies in lookup mode as well.
        evt.setOrderBy("modifytime desc,numberx asc");
    }

    @Override
    public void setCustomerParam() {
        super.setCustomerParam();
        ListShowParameter showParameter = (ListShowParameter)this.getView().getFormShowParameter();
        if (!showParameter.isLookUp()) {
            // This repeats the setFilter condition on the tree so that nodes and rows agree.
            List<QFilter> treeFilters = this.getTreeModel().getTreeFilter();
            QFilter itemGroupQFilter = new QFilter("category", "in", Lists.newArrayList(new String[]{"2", "3"}));
            itemGroupQFilter.and("id", "not in", RetrievalMCConfig.defaultConfig().getHiddenRetrievalGroupIds());
            treeFilters.add(itemGroupQFilter);
        }
    }

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent evt) {
        super.beforeShowBill(evt);
        Long pkId = (Long)evt.getParameter().getPkId();
        // 新增校验上级的类属不能为字段
        if (pkId == null) {
            String rootId = this.getTreeModel().getRoot().getId();
            Object currentNodeId = this.getTreeModel().getCurrentNodeId();
            // A new record under the root node skips the check; tree node ids are strings, so the
            // id is parsed to a long before the query.
            if (!WTCStringUtils.equals(currentNodeId.toString(), rootId)) {
                DynamicObject dynamicObject = serviceHelper.queryOriginalOne("id,grouptype", Long.parseLong((String)currentNodeId));
                String objType = dynamicObject.getString("grouptype");
                if ("3".equals(objType)) {
                    this.getView().showTipNotification(SceneCfgKDString.isAttItem());
                    evt.setCancel(true);
                }
            }
        }
        // 如果是预置数据，则在打开时仅仅允许复制不允许编辑
        if (pkId != null) {
            DynamicObject dynamicObject = serviceHelper.queryOriginalOne("id,issyspreset", pkId);
            if (dynamicObject != null) {
                boolean isSysPreset = dynamicObject.getBoolean("issyspreset");
                Boolean isCopy = (Boolean)evt.getParameter().getCustomParam("iscopy");
                // A missing or false iscopy parameter opens a preset record in view status;
                // copying with iscopy true keeps the status that was requested.
                if (isSysPreset && (isCopy == null || !isCopy)) {
                    evt.getParameter().setStatus(OperationStatus.VIEW);
                    evt.getParameter().setBillStatus(BillOperationStatus.VIEW);
                }
            }
        }

        // 打开模式为模态窗口
        BillShowParameter parameter = evt.getParameter();
        // This applies to new, edit and copy alike, including the view status set above.
        parameter.getOpenStyle().setShowType(ShowType.Modal);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // This is the same grayscale gate as on the edit form.
        if (!WTCGrayscaleUtils.isRetrievalOpen()) {
            args.setCancel(true);
            args.setCancelMessage(SceneCfgKDString.grayscaleStatusIsClosed());
        }
    }
}
