package kd.wtc.wtbd.business.workschedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 工作日程表的公共方法
 */
public class WorkScheduleHelper {

    /** 日历模型参数（是否允许修改历史、最早允许变更的日期） */
    public static final String CAL_MODEL_PARAM = "wtbd_calmodelparam";

    /** 考勤档案与工作日程表的关联 */
    public static final String ATT_FILE_SCHEDULE = "wtp_attfilebase";

    private WorkScheduleHelper() {
    }

    /**
     * 最早允许变更的日期：组织的日历模型参数允许修改历史且填了日期时取该日期，否则为今天（零点）。
     */
    public static Date getFloorDate(long orgId) {
        DynamicObject param = new HRBaseServiceHelper(CAL_MODEL_PARAM).queryOne("ismodifyhis,floordate",
                new QFilter[]{new QFilter("org", "=", orgId)});
        Date floorDate = param != null && param.getBoolean("ismodifyhis") ? param.getDate("floordate") : null;
        return zeroDate(floorDate == null ? new Date() : floorDate);
    }

    /**
     * 关联了这些工作日程表的考勤档案id；给了日期时只取在该日期范围内生效的档案。
     */
    public static List<Long> getAttFileIdsOfWsIds(List<Long> wsIds, Date startDate, Date endDate) {
        List<QFilter> filters = new ArrayList<>(3);
        filters.add(new QFilter("workschedule", "in", wsIds));
        if (startDate != null) {
            filters.add(new QFilter("bsled", ">=", startDate));
        }
        if (endDate != null) {
            filters.add(new QFilter("bsed", "<=", endDate));
        }
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : new HRBaseServiceHelper(ATT_FILE_SCHEDULE).query("id", filters.toArray(new QFilter[0]))) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    /**
     * 全部日期属性：id -> 名称
     */
    public static Map<Long, String> getAllDateAttrName() {
        Map<Long, String> names = new HashMap<>(16);
        for (DynamicObject row : new HRBaseServiceHelper("wtbd_dateattribute").query("id,name", null)) {
            names.put(row.getLong("id"), row.getString("name"));
        }
        return names;
    }

    private static Date zeroDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
