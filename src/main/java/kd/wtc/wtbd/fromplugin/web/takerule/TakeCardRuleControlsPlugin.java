/*
 * Builds a variable number of flex panels inside the "worktimeflex" container, one panel per
 * class-time segment, with the count taken from a numeric string. afterBindData builds them from
 * the model's classtimenum when the form opens in view, edit or add-new status and isoff is false.
 * propertyChanged rebuilds them from the classtimenum of the newly selected takecardconfig object.
 * The page cache entry "worktimeflex" holds the comma-joined keys of the panels added last, so
 * each rebuild deletes those panels before adding the new set.
 */
package kd.wtc.wtbd.fromplugin.web.takerule;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IPageCache;
import kd.bos.form.container.Container;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.hr.hbp.common.util.HRStringUtils;

public class TakeCardRuleControlsPlugin extends AbstractFormPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // 查看态 修改态 新增态 绑定数据时 旧数据包含班次时段控件
        switch (status) {
            case VIEW:
            case EDIT:
            case ADDNEW:
                Boolean isOff = (Boolean) this.getModel().getValue("isoff");
                // When isoff is true no panels are built, and the container keeps its designed
                // content.
                if (!isOff) {
                    String classTimeNumStr = (String) this.getModel().getValue("classtimenum");
                    // 班制不为空 则设置动态班次时段控件
                    if (HRStringUtils.isNotEmpty(classTimeNumStr)) {
                        buildFlexPanelControl("worktimeflex", classTimeNumStr);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String fieldKey = args.getProperty().getName();
        switch (fieldKey) {
            case "takecardconfig":
                DynamicObject takeCardConfig = (DynamicObject) this.getModel().getValue("takecardconfig");
                // 切换卡点方案时 动态构建班次时段页签
                if (takeCardConfig != null) {
                    String classTimeNumStr = takeCardConfig.getString("classtimenum");
                    // Unlike afterBindData, this runs in any status and ignores isoff; an empty
                    // classtimenum is stopped by the guard in buildFlexPanelControl, which leaves
                    // the existing panels in place.
                    buildFlexPanelControl("worktimeflex", classTimeNumStr);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The key parameter only prefixes the new panel keys; the container and the cache entry always
     * use the literal "worktimeflex". For key "worktimeflex" and "3", it creates
     * worktimeflex1..worktimeflex3, deletes the previously cached keys, caches
     * "worktimeflex1,worktimeflex2,worktimeflex3" and adds the three panels.
     */
    private void buildFlexPanelControl(String key, String classTimeNumStr) {
        if (HRStringUtils.isEmpty(key) || HRStringUtils.isEmpty(classTimeNumStr)) {
            return;
        }
        // Non-numeric text throws NumberFormatException here; zero adds no panels but still
        // removes the old ones and caches an empty string, while a negative count makes the
        // ArrayList constructor throw IllegalArgumentException.
        int classTimeNum = Integer.parseInt(classTimeNumStr);
        // 页签控件key集合
        StringJoiner keyJoiner = new StringJoiner(",");
        // 按班制生成flexpanelAP集合
        List<Map<String, Object>> items = new ArrayList<>(classTimeNum);
        for (int i = 0; i < classTimeNum; i++) {
            //   工作日/班次-即班次时段页签控件key都是 worktimeflex1,worktimeflex2,worktimeflex3...
            String keyName = key + (i + 1);
            FlexPanelAp flexPanelAp = new FlexPanelAp();
            flexPanelAp.setKey(keyName);
            items.add(flexPanelAp.createControl());
            // 将keyName 拼接
            keyJoiner.add(keyName);
        }
        // 获取班次时段公共控件
        Container flexpanelap = this.getControl("worktimeflex");
        // 获取页签控件缓存
        String flexStr = this.getPageCache().get("worktimeflex");
        // 缓存不为空 删除控件
        if (HRStringUtils.isNotEmpty(flexStr)) {
            // Removing the panels from the previous call keeps repeated rebuilds from adding a
            // second panel with the same key.
            flexpanelap.deleteControls(flexStr.split(","));
        }
        // 缓存页签控件
        IPageCache pageCache = this.getPageCache();
        // The cache must record exactly the keys added below, because the next rebuild deletes by
        // these keys.
        pageCache.put("worktimeflex", keyJoiner.toString());
        // 控件中增加页签控件
        flexpanelap.addControls(items);
    }
}
