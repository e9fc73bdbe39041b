package kd.wtc.wtbd.business.workschedule;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.wtc.wtbd.common.entity.workschedule.WorkSchHolidayParam;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/** The view side of work schedules: range checks, holiday conflict checks and the revise page. */
public class WorkScheduleViewService {
    /**
     * The service holds no state, so one shared instance serves all callers.
     */
    private static final WorkScheduleViewService INSTANCE = new WorkScheduleViewService();

    public static WorkScheduleViewService getInstance() {
        return INSTANCE;
    }

    /** True when floor..ceil spans more than limitYears years; then the error is shown on the view. */
    public boolean validateMaxRange(DynamicObject workSchedule, int limitYears, Date floor, Date ceil, IFormView view) {
        // A missing end, or a range within the limit, gives false with no message.
        if (floor == null || ceil == null || !WorkScheduleService.isExceed(floor, ceil, limitYears)) {
            return false;
        }
        // The limit fills the %1$s placeholder of the message.
        view.showErrorNotification(String.format(ResManager.loadKDString(
            "最早生成日期至最晚结束日期默认设置不可超过%1$s年，可在系统参数中修改该设置。", "WorkScheduleEdit_3",
            "wtc-wtbd-formplugin"), limitYears));
        return true;
    }

    /** Whether holiday conflicts can be checked: all five are given and base &lt;= start &lt;= end. */
    public boolean isCheckConflict(Date baseDate, Date start, Date end, DynamicObject calendarModel, DynamicObject shiftMode) {
        // Equal dates pass, so base, start and end may all be one day.
        return baseDate != null && start != null && end != null && calendarModel != null && shiftMode != null
            && !baseDate.after(start) && !start.after(end);
    }

    /** Opens the revise page of the holiday conflicts (`wtbd_workschhprevise`) as a modal form. */
    public void showReviseView(Date baseDate, Date start, Date end, String shiftModeId, String reviseSource,
        IFormView view, CloseCallBack closeCallBack, String reviseData) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtbd_workschhprevise");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("revisesource", reviseSource);
        parameter.setCustomParam("revisedata", reviseData);
        // Dates travel as yyyy-MM-dd text, the pattern the revise page must parse.
        parameter.setCustomParam("basedate", WTCDateUtils.date2Str(baseDate, "yyyy-MM-dd"));
        parameter.setCustomParam("genstarttime", WTCDateUtils.date2Str(start, "yyyy-MM-dd"));
        parameter.setCustomParam("genendtime", WTCDateUtils.date2Str(end, "yyyy-MM-dd"));
        parameter.setCustomParam("shiftmode", shiftModeId);
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
    }

    /**
     * The conflict-check parameter of a batch row: the header's range and the holiday portfolios of
     * the header's calendar model and of the row; null when the check cannot run.
     */
    public WorkSchHolidayParam genWorkSchHolidayParam(DynamicObject header, DynamicObject row) {
        Date start = header.getDate("genstarttime");
        Date end = header.getDate("genendtime");
        DynamicObject calendarModel = header.getDynamicObject("calendarmodel");
        // Base date and shift mode come from the row, the range and calendar model from the
        // header.
        if (!isCheckConflict(row.getDate("basedate"), start, end, calendarModel, row.getDynamicObject("shiftmode"))) {
            return null;
        }
        List<Long> ids = new ArrayList<>();
        // The model's portfolios come first, then the row's; duplicates are kept.
        addPortfolioIds(ids, calendarModel.getDynamicObjectCollection("holidaycombine"));
        addPortfolioIds(ids, row.getDynamicObjectCollection("holidayportfolios"));
        return new WorkSchHolidayParam(start, end, ids);
    }

    private static void addPortfolioIds(List<Long> ids, DynamicObjectCollection rows) {
        // Rows with empty base data are skipped.
        rows.stream().map(dy -> dy.getDynamicObject("fbasedataid")).filter(Objects::nonNull)
            .forEach(dy -> ids.add(dy.getLong("id")));
    }
}
