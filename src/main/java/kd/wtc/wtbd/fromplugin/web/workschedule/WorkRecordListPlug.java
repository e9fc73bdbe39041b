/*
 * Embeds the sync-record and change-record list pages in containers on this page once data is
 * bound.
 */
package kd.wtc.wtbd.fromplugin.web.workschedule;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.formplugin.web.HRDynamicListBasePlugin;

/**
 * @desc 日历记录列表页面--列表插件
 */
public class WorkRecordListPlug extends HRDynamicListBasePlugin {
    /**
     * Maps a container key to a list form id. HashMap iteration means the two lists are opened in
     * no fixed order.
     */
    private static final Map<String, String> PAGES = new HashMap<>();

    static {
        PAGES.put("syncpage", "wtbd_calsyncrecord");
        PAGES.put("changepage", "wtbd_calchangerecord");
    }

    @Override
    public void afterBindData(EventObject event) {
        for (Map.Entry<String, String> entry : PAGES.entrySet()) {
            showForm(entry.getKey(), entry.getValue());
        }
    }

    /**
     * 在指定容器上弹出指定列表页
     *
     * @param targetKey 容器名
     * @param formId    列表页名
     */
    private void showForm(String targetKey, String formId) {
        ListShowParameter listShowParameter = new ListShowParameter();
        // InContainer together with the target key places the list inside that control instead of
        // on a new page.
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        listShowParameter.getOpenStyle().setTargetKey(targetKey);
        listShowParameter.setBillFormId(formId);
        this.getView().showForm(listShowParameter);
    }
}
