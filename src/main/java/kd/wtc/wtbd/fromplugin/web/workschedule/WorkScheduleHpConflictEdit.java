/*
 * Checks a work schedule for clashes between its generated date range and the holidays of its
 * calendar rule and of its own holiday portfolios. The check runs after binding and whenever a
 * relevant field changes, and shows either a revise button or a page tip. On a clash it caches the
 * conflict map under "revisesource" and clears "revisedata". The revise operation opens the revise
 * page with both cached strings. That page's returned map is cached as "revisedata", so it is
 * passed back in when the page is opened again.
 */
package kd.wtc.wtbd.fromplugin.web.workschedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbd.business.hp.HpHolidayCalculateService;
import kd.wtc.wtbd.business.workschedule.WorkScheduleViewService;
import kd.wtc.wtbd.common.entity.workschedule.WorkSchHolidayParam;

/**
 * description: 工作日程表冲突处理页面
 */
public class WorkScheduleHpConflictEdit extends HRDataBaseEdit {
    private static final String KEY_REVISETIP = "revisetip";
    private static final String OP_REVISE = "reviseconflicthd";
    private static final String BTN_REVISE = "revisebtn";

    /**
     * One service instance is shared by every form instance of this plugin.
     */
    private static final HpHolidayCalculateService HP_HOLIDAY_CALCULATE_SERVICE = new HpHolidayCalculateService();

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // The revise page opens only after the "reviseconflicthd" operation succeeds, so a failed
        // operation shows nothing.
        if (OP_REVISE.equals(args.getOperateKey()) && args.getOperationResult().isSuccess()) {
            showRevisePage();
        }
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        // The check runs on load only when the form was opened as a bill.
        if (showParameter instanceof BillShowParameter) {
            this.judgeConflict();
        }
    }

    /**
     * 调整节假日方案
     */
    private void showRevisePage() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // Both values are Base64 strings written by judgeConflict and closedCallBack. "revisedata"
        // is null until the user has confirmed a revision since the last detected conflict.
        String conflictDateMapStr = getPageCache().get("revisesource");
        String reviseDataStr = getPageCache().get("revisedata");
        String shiftModeId = dataEntity.getString("shiftmode.id");
        Date baseDate = dataEntity.getDate("basedate");
        Date startDate = dataEntity.getDate("genstarttime");
        Date endDate = dataEntity.getDate("genendtime");
        // The action id must match the one tested in closedCallBack, or the returned revision
        // would not be cached.
        CloseCallBack closeCallBack = new CloseCallBack(this, "wtbd_workschhprevise");
        WorkScheduleViewService.getInstance()
            .showReviseView(baseDate, startDate, endDate, shiftModeId, conflictDateMapStr, this.getView(), closeCallBack,
                reviseDataStr);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String name = evt.getProperty().getName();
        // Any field that changes the date range, the shift pattern or the holiday sources runs the
        // conflict check again, which updates the visible control and the cache.
        switch (name) {
            case "basedate":
            case "shiftmode":
            case "calendarmodel":
            case "holidayportfolios":
            case "genstarttime":
            case "genendtime":
                this.judgeConflict();
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if ("wtbd_workschhprevise".equals(actionId)) {
            Object object = closedCallBackEvent.getReturnData();
            // Only a Map result is kept, and it replaces any earlier revision. Closing the revise
            // page without returning a map leaves the cache as it was.
            if (object instanceof Map) {
                getPageCache().put("revisedata", SerializationUtils.serializeToBase64(object));
            }
        }
    }

    /**
     * 判断节假日是否冲突，并控制冲突提示或调整按钮的显示
     */
    private void judgeConflict() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Date startDate = dataEntity.getDate("genstarttime");
        Date endDate = dataEntity.getDate("genendtime");
        Date baseDate = dataEntity.getDate("basedate");
        DynamicObject calendarModelDy = dataEntity.getDynamicObject("calendarmodel");
        DynamicObject shiftModeDy = dataEntity.getDynamicObject("shiftmode");
        Boolean isVisible = Boolean.FALSE;
        // Holidays are looked up only when the service says a conflict check applies to these
        // dates, calendar rule and shift mode. Otherwise isVisible stays false and the revise
        // controls are hidden.
        if (WorkScheduleViewService.getInstance().isCheckConflict(baseDate, startDate, endDate, calendarModelDy, shiftModeDy)) {
            DynamicObjectCollection holidayHpDyColl = dataEntity.getDynamicObjectCollection("holidayportfolios");
            // Holiday portfolio ids come from the calendar rule's "holidaycombine" multi-value
            // field. Rows with no base data are skipped.
            List<Long> holidayPortFolioIdsOfCalendarRule = calendarModelDy.getDynamicObjectCollection("holidaycombine").stream()
                .map(dy -> dy.getDynamicObject("fbasedataid"))
                .filter(Objects::nonNull).map(dy -> dy.getLong("id"))
                .collect(Collectors.toList());
            List<Long> holidayPortFolioIdsOfWorkSch = holidayHpDyColl.stream().map(dy -> dy.getDynamicObject("fbasedataid"))
                .filter(Objects::nonNull).map(dy -> dy.getLong("id"))
                .collect(Collectors.toList());
            // Calendar-rule ids come first, followed by the schedule's own ids, and duplicates are
            // kept. For example, rule [10, 11] plus schedule [11] gives [10, 11, 11].
            List<Long> holidayPortFolioIds = new ArrayList<>(holidayPortFolioIdsOfCalendarRule.size() + holidayPortFolioIdsOfWorkSch.size());
            holidayPortFolioIds.addAll(holidayPortFolioIdsOfCalendarRule);
            holidayPortFolioIds.addAll(holidayPortFolioIdsOfWorkSch);

            WorkSchHolidayParam workSchHolidayParam = new WorkSchHolidayParam(startDate, endDate, holidayPortFolioIds);
            Map<WorkSchHolidayParam, LinkedHashMap<Date, List<Long>>> conflictHolidayAllMap =
                HP_HOLIDAY_CALCULATE_SERVICE.getConflictedSortedHoliday(Collections.singletonList(workSchHolidayParam));
            // The result is looked up with the same parameter object that was used in the request,
            // because only one parameter was sent.
            Map<Date, List<Long>> conflictHolidayMap = conflictHolidayAllMap.get(workSchHolidayParam);
            if (conflictHolidayMap != null && !conflictHolidayMap.isEmpty()) {
                isVisible = Boolean.TRUE;
                getPageCache().put("revisesource", SerializationUtils.serializeToBase64(conflictHolidayMap));
                // A new conflict set makes earlier revision choices stale, so they are dropped and
                // the revise page starts again from the defaults.
                getPageCache().put("revisedata", null);
            }
        }
        // 已有数据时有冲突则显示调整按钮，否则有冲突显示页面级提示
        if (this.getView().getFormShowParameter() instanceof BillShowParameter
            && ((BillShowParameter)this.getView().getFormShowParameter()).getPkId() != null) {
            this.getView().setVisible(isVisible, BTN_REVISE);
        } else {
            this.getView().setVisible(isVisible, KEY_REVISETIP);
        }
    }
}
