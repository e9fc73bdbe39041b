/*
 * Holds helpers shared by the work calendar and calendar model edit forms, which extend this class
 * and supply initTipOperate. operateTips keeps one record per user and page entity in
 * wtbs_useroperate, and hides the tips panel once that record exists. The schedule helpers are
 * meant to be chained: getWorkSchedule loads schedules by id, getDateInfo picks the generation
 * range, getNewEntry rebuilds calendar entries through WorkScheduleHelper, and holidayChanged and
 * idChanged compare the rebuilt entries with the stored ones.
 */
package kd.wtc.wtbd.fromplugin.web.workschedule;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbd.business.workschedule.WorkScheduleHelper;
import kd.wtc.wtbd.common.entity.workschedule.WorkScheduleEntryGenParam;
import kd.wtc.wtbd.common.entity.workschedule.WorkScheduleNewEntry;

/**
 * @Description 工作日历和日历模型多处编辑页面方法封装本类在工作日历和日历模型编辑页面进行继承
 */
abstract class WorkCalComEdit extends HRDataBaseEdit {

    public HRBaseServiceHelper workScheduleHelper = new HRBaseServiceHelper("wtbd_workschedule");
    public HRBaseServiceHelper workScheduleEntryHelper = new HRBaseServiceHelper("wtbd_workscheduleentryq");

    /**
     * Joined into the select string of getWorkSchedule. getNewEntry reads timezoneid,
     * calendarmodel, shiftmode and holidayportfolios from those rows, so those fields must stay in
     * this list.
     */
    public static List<String> WORK_SCHEDULE_FILE = Arrays.asList("id",
            "name", "floorgendate", "createorg", "ceilinggendate", "shiftmode", "calendarmodel", "holidayportfolios", "basedate", "timezoneid", "calendarmodelfid");

    /**
     * 操作提示
     *  operate 是否需要操作
     */
    protected void operateTips(boolean operate) {
        // 获取记录中间表
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbs_useroperate");
        long userId = RequestContext.get().getCurrUserId();
        // 判断需要操作
        if (operate) {
            // A record matches on the form's entity name, operatetype "1" and the current user, so
            // each user hides the tips separately on each page.
            QFilter page = new QFilter("pagenum", "=", getModel().getDataEntityType().getName());
            QFilter operateType = new QFilter("operatetype", "=", "1");
            QFilter user = new QFilter("creator", "=", userId);
            DynamicObject dy = serviceHelper.queryOne(new QFilter[]{page, operateType, user});
            if (null != dy) {
                // 记录存在 ,不需要操作
                getView().setVisible(Boolean.FALSE, new String[]{"tipsflex"});
                // 不再提示业务执行
                initTipOperate();
            }
        } else {
            // 新增数据
            DynamicObject save = serviceHelper.generateEmptyDynamicObject();
            // With operate false, a new record is saved without checking for an existing one, and
            // the panel is hidden at once.
            save.set("pagenum", getModel().getDataEntityType().getName());
            save.set("operatetype", "1");
            save.set("creator", userId);
            serviceHelper.save(new DynamicObject[]{save});
            // 设置为不可见
            getView().setVisible(Boolean.FALSE, new String[]{"tipsflex"});
            // 不再提示业务执行
            initTipOperate();
        }

    }

    /**
     * 二次确认弹框
     */
    public void toConfirmForm(Map<String, Object> cusMap) {
        // The user's answer comes back to this plugin under the callback id
        // PAGE_CALL_BACK_FROM_CONFIRMTIPS.
        getView().showConfirm(ResManager.loadKDString("变更后已选的日历生成规则将替换当前工作日程表中的日历生成规则，是否继续？", "WorkCalComEdit_0", "wtc-wtbd-formplugin", new Object[0]), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("PAGE_CALL_BACK_FROM_CONFIRMTIPS", this));
    }

    // 日历参数模型和日历模型均存在不再提示，日历模型有不相同功能需要在各自页面进行实现业务逻辑；
    public abstract void initTipOperate();

    /**
     * 获取工作日程表信息
     *
     * @param ids id集合
     * @return Map key workSchedule的id，value workSchedule的DynamicObject
     */
    protected Map<Long, DynamicObject> getWorkSchedule(List<Long> ids) {
        HRBaseServiceHelper workScheduleServiceHelper = new HRBaseServiceHelper("wtbd_workschedule");
        String properties = String.join(",", WORK_SCHEDULE_FILE);
        DynamicObject[] workSchedule =
                workScheduleServiceHelper.query(properties, new QFilter[]{new QFilter("id", "in", ids)});
        // Keys are the schedule ids, so a requested id with no matching schedule is simply missing
        // from the map.
        return Arrays.stream(workSchedule).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy));
    }

    /**
     * 获取基准日期、生成起始日期、生成结束日期
     *
     * @param workSchedule 工作日程表
     * @param syncAll      是否同步全量
     * @return map key日期类型，value是对应的日期
     */
    protected Map<String, Date> getDateInfo(DynamicObject workSchedule, boolean syncAll) {
        Map<String, Date> map = new HashMap<>(10);
        DynamicObject dataEntity = getModel().getDataEntity();
        Date baseDate = workSchedule.getDate("basedate");
        map.put("basedate", baseDate);
        // With syncAll the whole stored generation range of the schedule is used; otherwise the
        // start and end dates on the current form set the range. The base date always comes from
        // the schedule.
        if (syncAll) {
            map.put("floorgendate", workSchedule.getDate("floorgendate"));
            map.put("ceilinggendate", workSchedule.getDate("ceilinggendate"));
        } else {
            map.put("floorgendate", dataEntity.getDate("startdate"));
            map.put("ceilinggendate", dataEntity.getDate("enddate"));
        }
        return map;
    }

    /**
     * 根据工作日程表新的日历获取新生成的排班日历分录
     *
     * @param workSchedule 工作日程表
     * @param dateInfo     日期信息
     * @return 新日历
     */
    protected List<WorkScheduleNewEntry> getNewEntry(DynamicObject workSchedule, Map<String, Date> dateInfo) {
        Date baseDate = dateInfo.get("basedate");
        Date genStartTime = dateInfo.get("floorgendate");
        Date genEndTime = dateInfo.get("ceilinggendate");

        // 工作日程表的时区
        long timezoneId = workSchedule.getLong("timezoneid.id");
        // 工作日程表的日历模型
        long calendarModelId = workSchedule.getLong("calendarmodel.id");
        // 工作日程表的班次模式Id
        long shiftModeId = workSchedule.getLong("shiftmode.id");
        // 工作日程表的假期组合
        List<Long> holidayPortfolioIdList =
                workSchedule.getDynamicObjectCollection("holidayportfolios").stream().map(dynamicObject -> dynamicObject.getLong("fbasedataid_id")).collect(Collectors.toList());

        // Holiday portfolio ids come from fbasedataid_id on each row of the multi-select
        // collection and are bundled with the date range and the three ids for genWorkSchedule.
        WorkScheduleEntryGenParam param = new WorkScheduleEntryGenParam(baseDate, genStartTime, genEndTime, timezoneId,
                calendarModelId, shiftModeId, holidayPortfolioIdList);

        return WorkScheduleHelper.genWorkSchedule(param);
    }

    /**
     * 比较新旧排班日历记录中假期是否修改
     *
     * @param newEntry 新排班日历分录
     * @param oldEntry 旧排班日历分录
     * @return true：假期有变化（新分录存在旧分录没有的假期）；false：无变化
     */
    protected boolean holidayChanged(WorkScheduleNewEntry newEntry, DynamicObject oldEntry) {
        // Only holidays added in the new entry count as a change. Examples: new "1,2" against old
        // "1" returns true; new "1" against old "1,2" returns false; equal strings or both empty
        // return false; one side empty and the other not returns true.
        String newHoliday = newEntry.getHolidayId();
        String oldHoliday = oldEntry.getString("holidayid");

        // 存在新旧假期不一致 返回true
        if (HRStringUtils.equals(newHoliday, oldHoliday) || HRStringUtils.isEmpty(newHoliday) && HRStringUtils.isEmpty(oldHoliday)) {
            return false;
        } else {
            if (HRStringUtils.isEmpty(newHoliday) && HRStringUtils.isNotEmpty(oldHoliday)) {
                return true;
            }
            if (HRStringUtils.isNotEmpty(newHoliday) && HRStringUtils.isEmpty(oldHoliday)) {
                return true;
            }
        }

        // 旧的没有新的多出来的假期返回要改变
        List<String> newHolidayList = Arrays.asList(newHoliday.split(","));
        // At this point the two strings differ. Items are compared one by one, and their order
        // does not matter.
        List<String> oldHolidayList = Arrays.asList(oldEntry.getString("holidayid").split(","));

        for (String holiday : newHolidayList) {
            if (!oldHolidayList.contains(holiday)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 比较old和new的id值是否相同
     * @param one 第一个参数
     * @param two 第二个参数
     * @return 返回比较结果
     */
    protected boolean idChanged(long one,long two){
        if (one == two){
            return false;
        }else {
            return true;
        }
    }
}
