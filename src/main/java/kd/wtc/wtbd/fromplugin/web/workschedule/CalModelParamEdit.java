/*
 * Edits calendar model parameters; the floordate field is visible only while ismodifyhis is true.
 * After binding, a record with ismodifyhis false and no floordate gets the current date. Turning
 * ismodifyhis on then clears floordate, and turning it off sets it to today. Static helpers return
 * the floor date of the HR default root org, either as a raw date or formatted.
 */
package kd.wtc.wtbd.fromplugin.web.workschedule;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbd.business.workschedule.WorkScheduleHelper;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCOrgUnitServiceHelper;

/**
 * 日历模型参数 - 编辑页
 */
public class CalModelParamEdit extends HRDataBaseEdit {
    @Override
    public void afterBindData(final EventObject object) {
        super.afterBindData(object);
        final DynamicObject dataEntity = this.getModel().getDataEntity();
        this.setFieldsVisible(dataEntity.getBoolean("ismodifyhis"), "floordate");
        boolean flag = dataEntity.getBoolean("ismodifyhis");
        Date date = dataEntity.getDate("floordate");
        if (!flag && date == null) {
            // A record with the flag off and no date gets today's date; a date that is already
            // stored is kept.
            this.getModel().setValue("floordate", new Date());
        }
    }

    @Override
    public void propertyChanged(final PropertyChangedArgs args) {
        super.propertyChanged(args);
        final String propName = args.getProperty().getName();
        final DynamicObject dataEntity = this.getModel().getDataEntity();
        switch (propName) {
            case "ismodifyhis": {
                final boolean flag = dataEntity.getBoolean("ismodifyhis");
                this.setFieldsVisible(flag, "floordate");
                // Turning the flag on empties floordate and turning it off resets it to today, so
                // a date entered earlier is lost either way.
                this.getModel().setValue("floordate", (flag) ? null : new Date());
                break;
            }
            default:
                break;
        }
    }

    /**
     * 临界时间
     *
     * @return 格式化后的临界时间
     */
    public static String getFloorDateStr() {
        final Date floorDate = getFloorDate();
        // The date is formatted using the system time zone and the current user's date format.
        return WTCInteDateUtil.formatDateBySysTzAndUserFmt(floorDate);
    }

    /**
     *
     * @return 临界时间
     */
    protected static Date getFloorDate() {
        // This reads the floor date of the HR default root org, not the date stored on this form.
        return WorkScheduleHelper.getFloorDate(WTCOrgUnitServiceHelper.getHRDefaultRootOrgId());
    }

    private void setFieldsVisible(final boolean flag, final String... fieldNames) {
        this.getView().setVisible(flag, fieldNames);
    }
}
