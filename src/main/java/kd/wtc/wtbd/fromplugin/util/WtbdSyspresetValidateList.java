/*
 * Cancels certain list toolbar actions when any selected row is flagged as system preset. The
 * button key and the selection are checked first, so no query runs for other buttons or an empty
 * selection. The selected primary keys are then used to load only the preset flag of those
 * records.
 */
package kd.wtc.wtbd.fromplugin.util;

import java.util.Set;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 列表-预置数据校验
 */
public class WtbdSyspresetValidateList extends HRDataBaseList {
    // 校验涉及的按钮
    private static final Set<String> VALIDATE_BTNS = Sets.newHashSet(
            "tblaudit", "tbldisable", "tblenable", "tblassign", "tblassign_search", "tblunassign_search",
            "tblassign_searchorg", "bar_individuation", "bar_manage", "bdctrlchange", "orgpermchange",
            "tbl_clearcache");


    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String itemKey = evt.getItemKey();
        ListSelectedRowCollection selectedRows = getSelectedRows();
        if (CollectionUtils.isEmpty(selectedRows)) {
            return;
        }
        if (!VALIDATE_BTNS.contains(itemKey)) {
            return;
        }

        Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_attitem");
        // Only the issyspreset field is read, filtered by the selected primary keys.
        DynamicObject[] queryResult = helper.query("issyspreset", new QFilter[] {new QFilter("id", "in", primaryKeyValues)});
        // One preset record in the selection is enough to cancel the whole action and show a
        // single tip, even if the other selected rows are not preset.
        if (Stream.of(queryResult).anyMatch(object->object.getBoolean("issyspreset"))) {
            getView().showTipNotification(ResManager.loadKDString("预置数据禁止修改。", "WtbdSyspresetValidateList_0", "wtc-wtbd-formplugin"));
            evt.setCancel(true);
        }
    }
}
