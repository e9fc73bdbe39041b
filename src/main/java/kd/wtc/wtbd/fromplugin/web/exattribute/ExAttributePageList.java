/*
 * Sets the custom attribute list's sort order. When the page was opened with an EX_PARAM custom
 * parameter, or as the bos_listf7 selection list, preset records sort first, then by newest
 * modification time and by number. Otherwise the list sorts only by modification time and number.
 */
package kd.wtc.wtbd.fromplugin.web.exattribute;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.util.StringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;

/**
 * 描述：考勤档案自定义属性列表界面
 *
 */
public class ExAttributePageList extends HRCoreBaseBillList {

    /**
     * 重写setFilter方法，对特殊分组数据进行排序
     *
     * @param event 事件
     */
    @Override
    public void setFilter(SetFilterEvent event) {

        String exParam = this.getView().getFormShowParameter().getCustomParam("EX_PARAM");
        String formId = this.getView().getFormShowParameter().getFormId();

        if (StringUtils.isNotEmpty(exParam) || "bos_listf7".equals(formId)) {
            //1.是否系统预置，排序；2.修改日期排序；3.编号排序
            event.setOrderBy("issyspreset desc, modifytime desc,number desc");
        } else {
            event.setOrderBy("modifytime desc,number desc");
        }
    }
}
