/*
 * List data provider that runs the base query and then rewrites two display columns in place. For
 * each row, classtimenum and classgetnum are replaced by localized label text that embeds their
 * numbers.
 */
package kd.wtc.wtbd.fromplugin.web.takerule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.mvc.list.ListDataProvider;
import kd.hr.hbp.common.util.HRStringUtils;

public class TakeCardRuleProvider extends ListDataProvider {

    /**
     * 约束卡点 班制 班次字段显示
     */
    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        //原来的数据
        DynamicObjectCollection dataDys = super.getData(start, limit);
        //修改数据值
        for (DynamicObject dataDy : dataDys) {
            // 班制
            String classTimeNumStr = dataDy.getString("classtimenum");
            // 班次
            String classGetNumStr = dataDy.getString("classgetnum");
            if (HRStringUtils.isNotEmpty(classTimeNumStr)) {
                // With the default template text, "2" is shown as "2段班"; empty values are left as
                // they are. classgetnum below gets the same treatment with its own template.
                dataDy.set("classtimenum", String.format(ResManager.loadKDString("%s段班", "TakeCardRuleProvider_0", "wtc-wtbd-formplugin", new Object[0]), classTimeNumStr));
            }
            if (HRStringUtils.isNotEmpty(classGetNumStr)) {
                dataDy.set("classgetnum", String.format(ResManager.loadKDString("%s次卡", "TakeCardRuleProvider_1", "wtc-wtbd-formplugin", new Object[0]), classGetNumStr));
            }
        }
        // This is the collection returned by super, with its values changed in place.
        return dataDys;
    }
}
