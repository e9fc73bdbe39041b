/*
 * A list page for shift records. It keeps the list to the creating organisations the user may
 * access. Clicking the clock-rule link opens that rule's history view instead of the default
 * action, and exported rows get their colour value in upper case.
 */
package kd.wtc.wtbd.fromplugin.web.shift.shift.plugin;

import java.util.Arrays;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;

public class ShiftPlugin extends AbstractListPlugin {

    /**
     * Only the clockrule field of the clicked shift is loaded. The rule opens read-only in a new
     * main tab. Its page id joins the current page id, the form id and the rule id, so each rule
     * gets its own id under this page.
     */
    private void genShowPageByLinkClick(Long rowId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_shift");
        DynamicObject shiftDy = serviceHelper.queryOne("clockrule", new QFilter[]{new QFilter("id", "=", rowId)});
        DynamicObject clockRule = shiftDy.getDynamicObject("clockrule");
        long pkId = (Long) clockRule.getPkValue();

        BillShowParameter baseInfo = new BillShowParameter();
        baseInfo.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        baseInfo.setFormId("wtbd_takecardrule");
        baseInfo.setStatus(OperationStatus.VIEW);
        baseInfo.setCustomParam("checkRightAppId", "wtp");
        baseInfo.setCustomParam("option", "showhisversion");
        baseInfo.setCustomParam("hisPageEnable", "1");
        baseInfo.setCustomParam("fromPage", "fromHisAction");
        baseInfo.setCustomParam("his_action", "modify_data_page");
        baseInfo.setCustomParam("boid", pkId);

        baseInfo.setPkId(pkId);
        baseInfo.setPageId(getView().getPageId() + "wtbd_takecardrule" + pkId);
        getView().showForm(baseInfo);
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // 打卡规则链接 跳转到打卡规则的历史版本页面
        if ("clockrule_name".equals(args.getFieldName())) {
            BillListHyperLinkClickEvent billListHyperLinkClickEvent = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
            Long primaryKeyValue = (Long) billListHyperLinkClickEvent.getCurrentRow().getPrimaryKeyValue();
            genShowPageByLinkClick(primaryKeyValue);
            // Cancelling stops the list's default handling of the link after the custom page has
            // been shown.
            args.setCancel(true);
        }
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        HasPermOrgResult allPermOrgs = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs("wtbd", "wtbd_shift");
        // With a null result or all-org permission the filter is left as is; otherwise createorg
        // must be one of the permitted organisations.
        if (allPermOrgs != null && !allPermOrgs.hasAllOrgPerm()) {
            setFilterEvent.getQFilters().add(new QFilter("createorg", "in", allPermOrgs.getHasPermOrgs()));
        }
    }

    public void afterQueryOfExport(AfterQueryOfExportEvent event){
        Arrays.stream(event.getQueryValues()).forEach(row -> {
            // The upper-case colour is written back into each exported row.
            row.set("shiftcolor", row.getString("shiftcolor").toUpperCase());
        });
    }
}
