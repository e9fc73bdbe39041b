/*
 * Edits the generation conditions for a work schedule in a popup and hands them back to the page
 * that opened it. beforeBindData fills the fields from the opener's custom parameters.
 * propertyChanged checks the date fields as they are edited. Pressing save cancels the normal
 * save, sets a page-cache flag and triggers close. beforeClosed consumes that flag, runs the full
 * check in isLegalGenCondition, and either keeps the popup open or returns the values as a map to
 * the parent. Base-data selectors in the popup filter by the parent's creation organisation.
 */
package kd.wtc.wtbd.fromplugin.web.workschedule;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.IBasedataField;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbd.business.workschedule.WorkScheduleHelper;
import kd.wtc.wtbd.business.workschedule.WorkScheduleViewService;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;

/**
 * @Description 排班应用生成条件编辑插件
 */
public class EditGenConditionEdit extends HRDataBaseEdit {

    /**
     * 缓存操作key
     */
    private static final String OP_KEY = "opkey";

    /**
     * Adds a before-selection listener to every base-data field that has a control on this form.
     * The listener is skipped for any field without a control, and for all fields when there is no
     * parent view.
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // 基础资料F7按父页面的创建组织取值
        MainEntityType dataEntityType = getModel().getDataEntityType();
        for (IDataEntityProperty prop : dataEntityType.getAllFields().values()) {
            if (!(prop instanceof IBasedataField)) {
                continue;
            }
            BasedataEdit basedataEdit = (BasedataEdit)getControl(prop.getName());
            if (basedataEdit == null || getView().getParentView() == null) {
                continue;
            }
            // The parent's createorg id is read when the selector opens, not when the listener is
            // registered, so it reflects the parent's current value.
            basedataEdit.addBeforeF7SelectListener(f7Evt -> ((ListShowParameter) f7Evt.getFormShowParameter()).setUseOrgId(
                getView().getParentView().getModel().getDataEntity().getLong("createorg.id")));
        }
    }

    @Override
    public void beforeBindData(EventObject evt) {
        // The opener must pass shiftmode, calendarmodel, basedate and holidayportfolios;
        // holidayportfolios is cast to a JSON array and its size is read directly.
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        // 设置轮班规则和日历生成规则
        getModel().setValue("shiftmode", customParams.get("shiftmode"));
        getModel().setValue("calendarmodel", customParams.get("calendarmodel"));
        // 设置假日方案集合
        JSONArray idJsonArr = (JSONArray)customParams.get("holidayportfolios");
        // The JSON elements are copied into a plain Object array of primary keys, which then
        // becomes the value of the multi-select field.
        Object[] pkArr = new Object[idJsonArr.size()];
        for (int i = 0; i < idJsonArr.size(); i++) {
            pkArr[i] = idJsonArr.get(i);
        }
        getModel().setValue("holidayportfolios", pkArr);
        getModel().setValue("basedate", customParams.get("basedate"));

    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        String key = propertyChangedArgs.getProperty().getName();
        switch (key) {
            case "basedate":
            case "genstarttime":
            case "genendtime":
                // The base-date check runs first; if it fails, the range check is skipped, so a
                // single edit shows at most one error. Passing true treats a still-empty date as
                // acceptable while the user is filling in the form.
                if (!isLegalBaseDateAndGenStartTime(true)) {
                    return;
                }
                this.isLegalGenScope(true);
                break;
        }
    }

    /**
     * 日期录入范围是否连续
     */
    protected boolean isContinuousGenDate(){
        // 获取排班应用上生成开始结束日期范围
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        // Both bounds arrive from the opener as strings in the "yyyy-MM-dd HH:mm:ss" pattern.
        String floorDateStr = (String)customParams.get("floorgendate");
        String ceilingDateStr = (String)customParams.get("ceilinggendate");
        Date floorGenDate = WTCDateUtils.str2Date(floorDateStr, "yyyy-MM-dd HH:mm:ss");
        Date ceilingGenDate = WTCDateUtils.str2Date(ceilingDateStr, "yyyy-MM-dd HH:mm:ss");
        // The continuity check is skipped only when both bounds are absent.
        if (floorGenDate == null && ceilingGenDate == null) {
            // 生成开始结束日期无值，则不做连续性校验
            return true;
        }
        // The original bounds are kept so the error message can show the real range rather than
        // the widened one.
        Date oldFloorGenDate = floorGenDate;
        Date oldCeilingGenDate = ceilingGenDate;
        // 前后各放宽一天，相邻日期也视为连续
        floorGenDate = HRDateTimeUtils.addDay(WTCDateUtils.getZeroDate(floorGenDate), -1L);
        ceilingGenDate = HRDateTimeUtils.addDay(WTCDateUtils.getZeroDate(ceilingGenDate), 1L);

        // 获取生成开始结束时间
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // The new dates are truncated to midnight so time of day does not matter.
        // isLegalGenCondition only reaches this after both dates are known to be present.
        Date genStartTime = WTCDateUtils.getZeroDate(dataEntity.getDate("genstarttime"));
        Date genEndTime = WTCDateUtils.getZeroDate(dataEntity.getDate("genendtime"));
        // Rejects only when the new range lies wholly before or wholly after the widened existing
        // range; any overlap or touching range passes.
        if (genEndTime.getTime() < floorGenDate.getTime() || genStartTime.getTime() > ceilingGenDate.getTime()) {
            this.getView().showErrorNotification(String.format(ResManager.loadKDString(
                "\u751f\u6210\u5f00\u59cb/\u7ed3\u675f\u65e5\u671f\u533a\u95f4\u4e0e\u5f53\u524d\u65e5\u7a0b\uff08%1$s~%2$s\uff09\u9700\u8981\u8fde\u7eed\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\u65e5\u671f\u8303\u56f4\u3002", "EditGenConditionEdit_0",
                "wtc-wtbd-formplugin", new Object[0]), WTCInteDateUtil.formatDateBySysTzAndUserFmt(oldFloorGenDate),
                WTCInteDateUtil.formatDateBySysTzAndUserFmt(oldCeilingGenDate)));
            return false;
        }
        return true;
    }

    /**
     * 基准日期是否早于生成开始日期
     */
    protected boolean isLegalBaseDateAndGenStartTime(boolean isValidIfLackDate){
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Date baseDate = dataEntity.getDate("basedate");
        Date genStartTime = dataEntity.getDate("genstarttime");
        // When either date is missing, the result is the caller's flag: true for live edits, false
        // for the final check on save.
        if (baseDate == null || genStartTime == null) {
            return isValidIfLackDate;
        }
        // Compares full timestamps, not truncated days; equal values pass.
        if (baseDate.getTime() > genStartTime.getTime()) {
            this.getView().showErrorNotification(
                ResManager.loadKDString("\u751f\u6210\u5f00\u59cb\u65e5\u671f\u4e0d\u80fd\u65e9\u4e8e\u57fa\u51c6\u65e5\u671f\u3002", "EditGenConditionEdit_1", "wtc-wtbd-formplugin", new Object[0]));
            return false;
        }
        return true;
    }

    /**
     * 生成日期校验
     */
    protected boolean isLegalGenScope(boolean isValidIfLackDate) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Date genStartTime = dataEntity.getDate("genstarttime");
        Date genEndTime = dataEntity.getDate("genendtime");

        if (genStartTime == null || genEndTime == null) {
            return isValidIfLackDate;
        }
        // Equal start and end are allowed; only a start after the end is rejected.
        if (genStartTime.getTime() > genEndTime.getTime()) {
            this.getView().showErrorNotification(
                ResManager.loadKDString("\u751f\u6210\u7ed3\u675f\u65e5\u671f\u4e0d\u80fd\u65e9\u4e8e\u751f\u6210\u5f00\u59cb\u65e5\u671f\u3002", "EditGenConditionEdit_2", "wtc-wtbd-formplugin", new Object[0]));
            return false;
        }

        // Here the existing bounds are read from the parent view's data entity, looked up by
        // parent page id, whereas isContinuousGenDate reads them from the custom parameters.
        IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
        DynamicObject mainDataEntity = parentView.getModel().getDataEntity();
        Date floorGenDate = parentView.getModel().getDataEntity().getDate("floorgendate");
        Date ceilGenDate = parentView.getModel().getDataEntity().getDate("ceilinggendate");

        // 合并已存在的生成日期与新的生成日期范围，交由校验判断
        floorGenDate =
            floorGenDate == null ? genStartTime : WTCDateUtils.getMinDate(floorGenDate, genStartTime);
        ceilGenDate = ceilGenDate == null ? genEndTime : WTCDateUtils.getMaxDate(ceilGenDate, genEndTime);
        int workSchLengthLimit = WorkScheduleHelper.getWorkSchLengthLimit();
        // A true result from validateMaxRange makes this check fail.
        if (WorkScheduleViewService.getInstance().validateMaxRange(mainDataEntity, workSchLengthLimit,
            floorGenDate, ceilGenDate, this.getView())) {
            return false;
        }
        return true;
    }

    // region 必填项校验

    /**
     * 是否存在轮班规则
     *
     * @return 是否存在轮班规则
     */
    protected boolean isExistShiftMode() {
        return this.getModel().getDataEntity().getDynamicObject("shiftmode") != null;
    }

    /**
     * 是否存在日历生成规则
     *
     * @return 是否存在日历生成规则
     */
    protected boolean isExistCalendarModel() {
        return this.getModel().getDataEntity().getDynamicObject("calendarmodel") != null;
    }

    /**
     * 是否存在基准日期
     *
     * @return 是否存在基准日期
     */
    private boolean isExistBaseDate() {
        return this.getModel().getDataEntity().getDate("basedate") != null;
    }

    /**
     * 是否存在生成开始日期
     */
    private boolean isExistGenStartDate() {
        return this.getModel().getDataEntity().getDate("genstarttime") != null;
    }

    /**
     * 是否存在生成结束日期
     */
    private boolean isExistGenEndDate() {
        return this.getModel().getDataEntity().getDate("genendtime") != null;
    }

    /**
     * 校验编辑生成条件弹窗是否填写且合法。即判断字段是否填写，判断基准日期是否合法，判断生成日期是否合法
     */
    protected boolean isLegalGenCondition() {
        boolean isLegal = true;
        // Collects the label of every missing required field, so one notification lists them all
        // instead of stopping at the first gap.
        List<String> list = new ArrayList<>(6);
        if (!this.isExistShiftMode()) {
            list.add(ResManager.loadKDString("\u8f6e\u73ed\u89c4\u5219", "EditGenConditionEdit_4", "wtc-wtbd-formplugin", new Object[0]));
            isLegal = false;
        }
        if (!this.isExistCalendarModel()) {
            list.add(ResManager.loadKDString("\u65e5\u5386\u751f\u6210\u89c4\u5219", "EditGenConditionEdit_5", "wtc-wtbd-formplugin", new Object[0]));
            isLegal = false;
        }
        if (!this.isExistBaseDate()) {
            list.add(ResManager.loadKDString("\u57fa\u51c6\u65e5\u671f", "EditGenConditionEdit_6", "wtc-wtbd-formplugin", new Object[0]));
            isLegal = false;
        }
        if (!this.isExistGenStartDate()) {
            list.add(ResManager.loadKDString("\u751f\u6210\u5f00\u59cb\u65e5\u671f", "EditGenConditionEdit_7", "wtc-wtbd-formplugin", new Object[0]));
            isLegal = false;
        }
        if (!this.isExistGenEndDate()) {
            list.add(ResManager.loadKDString("\u751f\u6210\u7ed3\u675f\u65e5\u671f", "EditGenConditionEdit_8", "wtc-wtbd-formplugin", new Object[0]));
            isLegal = false;
        }
        if (!isLegal) {
            // The labels are joined into the single placeholder of the notification message.
            String join = String.join("\u3001", list);
            this.getView().showErrorNotification(
                ResManager.loadKDString("\u8bf7\u586b\u5199%s\u540e\uff0c\u518d\u6b21\u70b9\u51fb\u9884\u89c8\u6309\u94ae\u3002", "EditGenConditionEdit_9", "wtc-wtbd-formplugin", new Object[] {join}));
            return false;
        }
        // 校验基准日期与生成开始时间的合理性、生成日期区间的合法性、生成日期之间连续性
        if (this.isLegalBaseDateAndGenStartTime(false) && this.isLegalGenScope(false)
                && this.isContinuousGenDate()) {
            return true;
        }
        return false;
    }
    // endregion

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Any operation other than save passes through unchanged.
        String operateKey = ((FormOperate)args.getSource()).getOperateKey();
        if ("save".equals(operateKey)) {
            // 点击底部“保存”按钮时，存储需要回传给父页面的数据，取消掉默认保存逻辑
            args.setCancel(true);
            getPageCache().put(OP_KEY, "returnData");
            getView().invokeOperation("close");
        }
    }

    /**
     * 关闭弹窗前回传数据到父页面
     */
    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        IFormView view = getView();
        IFormView parentView = view.getParentView();
        // Without a parent there is nowhere to return data, so the close proceeds untouched.
        if (parentView == null) {
            return;
        }
        IPageCache pageCache = getPageCache();
        String opkey = pageCache.get(OP_KEY);
        // A close by any other route, such as dismissing the window, returns nothing to the
        // parent.
        if (!"returnData".equals(opkey)) {// 若点击的不是“保存”
            return;
        }
        // 移除缓存标记
        pageCache.remove(OP_KEY);
        // 点击“保存”时，校验信息填写完整合法性
        if (!this.isLegalGenCondition()) {
            // Cancelling keeps the popup open with the error notification visible.
            evt.setCancel(true);
            return;
        }
        // 保存数据给父页面
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // Shift mode and calendar model are returned as ids rather than objects.
        Map<String, Object> returnData = new HashMap<>(16);
        returnData.put("shiftmode", dataEntity.getLong("shiftmode.id"));
        returnData.put("calendarmodel", dataEntity.getLong("calendarmodel.id"));
        // 假日方案集合
        List<Long> holidayProIds = dataEntity.getDynamicObjectCollection("holidayportfolios").stream()
            .map(dy -> dy.getLong("fbasedataid.id")).collect(Collectors.toList());
        returnData.put("holidayportfolios", holidayProIds);
        returnData.put("basedate", dataEntity.getDate("basedate"));
        returnData.put("genstarttime", dataEntity.getDate("genstarttime"));
        returnData.put("genendtime", dataEntity.getDate("genendtime"));
        returnData.put("coverexist", dataEntity.getBoolean("coverexist"));

        // 将数据返回给父页面
        view.returnDataToParent(returnData);
        view.sendFormAction(parentView);
    }

}
