/*
 * Orders the holiday list by newest modification time first.
 */
package kd.wtc.wtbd.fromplugin.web.holiday;

import kd.bos.form.events.SetFilterEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 描述：
 * 假期设置单据进行列表插件
 */
public class HolidayList extends HRDataBaseList {
    /**
     * 自定义排序
     *
     * @param setFilterEvent 过滤事件
     */
    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        // The base filter is built first, and the order set after it is the one that applies.
        super.setFilter(setFilterEvent);
        setFilterEvent.setOrderBy(WTCStringUtils.joinStr(new String[]{"modifytime", " ", "DESC"}));
    }

  }
