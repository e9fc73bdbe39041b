/*
 * Sorts the calendar template list by latest modification time, then latest creation time.
 */
package kd.wtc.wtbd.fromplugin.web.workschedule;

import kd.bos.form.events.SetFilterEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * @Description：班次日历模版的列表界面
 */
public class CalendarModelList extends HRDataBaseList {
    @Override
    public void setFilter(SetFilterEvent event) {
        event.setOrderBy("modifytime desc,createtime desc");
    }
}
