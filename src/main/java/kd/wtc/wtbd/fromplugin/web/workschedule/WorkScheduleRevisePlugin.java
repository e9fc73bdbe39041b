/*
 * Shows a table of conflict dates so the user can choose one holiday for each date, with the shift
 * and shift times of that date. On creation it reads the Base64 conflict map "revisesource" and
 * any earlier choice "revisedata" from the show parameters. It computes each date's shift from the
 * shift mode and fills the entry rows. It caches each row's allowed holiday ids so the holiday
 * picker can be limited to them. On "ok" it returns a map of date to [holidayId, dateTypeId] to
 * the parent and closes.
 */
package kd.wtc.wtbd.fromplugin.web.workschedule;

import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbd.business.workschedule.shiftmode.ShiftModeService;
import kd.wtc.wtbs.business.shift.ShiftService;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

// 工作排班假日冲突调整日期
public class WorkScheduleRevisePlugin extends AbstractFormPlugin implements BeforeF7SelectListener {
    private static final Log LOG = LogFactory.getLog(WorkScheduleRevisePlugin.class);

    /**
     * The cache holds a Base64 list whose position i holds the candidate holiday ids of entry row
     * i. It is written in setEntryData and read in beforeF7Select.
     */
    private static final String CACHE_CONFLICTHOLIDAYIDLIST = "cache_conflictholidayidlist";

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        BasedataEdit basedataEdit = this.getControl("holiday");
        // The plugin registers itself, so beforeF7Select runs when the "holiday" picker opens.
        basedataEdit.addBeforeF7SelectListener(this);

    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        String conflictMapStr = (String)showParameter.getCustomParam("revisesource");
        // With no "revisesource" parameter nothing is filled, so the table stays empty and the
        // picker cache is never written.
        if (HRStringUtils.isNotEmpty(conflictMapStr)) {
            @SuppressWarnings("unchecked")
            LinkedHashMap<Date, List<Long>> conflictHolidayMap =
                (LinkedHashMap<Date, List<Long>>)SerializationUtils.deSerializeFromBase64(conflictMapStr);
            String reviseDataStr = (String)showParameter.getCustomParam("revisedata");
            Map<Date, Long> holidayMap = null;
            if (HRStringUtils.isNotEmpty(reviseDataStr)) {
                @SuppressWarnings("unchecked")
                Map<Date, List<Long>> dateListMap = (Map<Date, List<Long>>)SerializationUtils
                    .deSerializeFromBase64(reviseDataStr);
                // Only the first id of each earlier choice is kept. For example, {d: [501, 7]}
                // becomes {d: 501}, which matches the [holidayId, dateTypeId] order written on
                // "ok".
                holidayMap = dateListMap.entrySet().stream()
                    .collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue().get(0)));
            }
            // Dates and the shift mode id arrive as strings, and dates must use the form
            // yyyy-MM-dd. A non-numeric "shiftmode" makes parseLong throw.
            Date baseDate = WTCDateUtils.str2Date((String)showParameter.getCustomParam("basedate"), "yyyy-MM-dd");
            Date startDate = WTCDateUtils.str2Date((String)showParameter.getCustomParam("genstarttime"), "yyyy-MM-dd");
            Date endDate = WTCDateUtils.str2Date((String)showParameter.getCustomParam("genendtime"), "yyyy-MM-dd");
            Long shiftModeId = Long.parseLong((String)showParameter.getCustomParam("shiftmode"));
            // 根据工作班制规则获取当前班次信息
            Map<LocalDate, Long> shiftDataMap =
                ShiftModeService.getInstance().genRosterShiftBoInfos(baseDate, startDate, endDate, shiftModeId);
            Map<Long, Shift> shiftMap =
                ShiftService.getInstance().getShiftEvalVoMapByVids(new HashSet<>(shiftDataMap.values()));
            this.setEntryData(conflictHolidayMap, holidayMap, shiftDataMap, shiftMap);
        }
    }

    /**
     * 设置分录数据
     *
     * @param conflictHolidayMap
     *            默认的节假日方案映射表
     * @param holidayMap
     *            调整完之后的日期映射表
     * @param shiftDataMap
     *            日期与班次的映射表
     * @param shiftMap
     *            班次id与班次的映射表
     */
    private void setEntryData(LinkedHashMap<Date, List<Long>> conflictHolidayMap, Map<Date, Long> holidayMap,
        Map<LocalDate, Long> shiftDataMap, Map<Long, Shift> shiftMap) {
        // Rows are built in the conflict map's iteration order, and a LinkedHashMap keeps the
        // order of the serialized map. Row index i therefore lines up with entry i of the cached
        // candidate list.
        TableValueSetter tableValueSetter = new TableValueSetter();
        tableValueSetter.addField("conflictdate");
        tableValueSetter.addField("holiday");
        tableValueSetter.addField("shift");
        tableValueSetter.addField("shifttime");
        tableValueSetter.addField("weekday");

        // 用于缓存页面原始数据
        List<List<Long>> conflictHolidayIdList = Lists.newArrayListWithCapacity(conflictHolidayMap.size());

        int index = 0;
        for (Map.Entry<Date, List<Long>> dateMapEntry : conflictHolidayMap.entrySet()) {
            Date currDate = dateMapEntry.getKey();
            tableValueSetter.set("conflictdate", currDate, index);
            // An earlier choice for the date wins. Otherwise the first candidate is the default,
            // so every candidate list must be non-empty.
            Long holidayId = holidayMap != null ? holidayMap.get(dateMapEntry.getKey()) : null;
            if (holidayId == null) {
                holidayId = dateMapEntry.getValue().get(0);
            }
            // The full candidate list is cached whatever default was chosen, so the user can
            // switch to any holiday that conflicts on that date.
            conflictHolidayIdList.add(dateMapEntry.getValue());
            tableValueSetter.set("holiday", holidayId, index);
            tableValueSetter.set("weekday", WTCDateUtils.getDayOfWeek(currDate), index);
            if (shiftDataMap != null) {
                LocalDate currLocalDate = WTCDateUtils.toLocalDate(currDate);
                Long shiftId = shiftDataMap.get(currLocalDate);
                tableValueSetter.set("shift", shiftId, index);
                Shift shift = shiftMap.get(shiftId);
                // The time range is built from the shift's last start and end times in seconds.
                // For example, 30600 and 63000 give "08:30-17:30".
                String shiftTime = MessageFormat.format("{0}-{1}", seconds2Time(shift.getLastShiftStartDate()),
                    seconds2Time(shift.getLastShiftEndDate()));
                tableValueSetter.set("shifttime", shiftTime, index);
            }
            index++;
        }
        AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
        // 删除已有分录行
        model.deleteEntryData("entryentity");
        // 批量赋值
        model.batchCreateNewEntryRow("entryentity", tableValueSetter);
        // The cache is written after the rows are created, and it has one entry per row.
        getPageCache().put(CACHE_CONFLICTHOLIDAYIDLIST, SerializationUtils.serializeToBase64(conflictHolidayIdList));
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // 调整完毕点击确定
        if ("ok".equals(args.getOperateKey())) {

            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
            Map<Date, List<Long>> defaultHolidayMap = Maps.newHashMapWithExpectedSize(entryEntity.size());
            for (DynamicObject entryDy : entryEntity) {
                long dateTypeId = entryDy.getLong("holiday.datetype.id");
                long holidayId = entryDy.getLong("holiday.id");
                // The order is [holidayId, dateTypeId]. The parent caches this as "revisedata",
                // and afterCreateNewData reads index 0 back as the holiday id.
                List<Long> holidayTypeIds = Lists.newArrayList(holidayId, dateTypeId);

                defaultHolidayMap.put(entryDy.getDate("conflictdate"), holidayTypeIds);
            }
            this.getView().returnDataToParent(defaultHolidayMap);
            this.getView().close();
        }
    }

    // 休日下拉框过滤
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        if ("holiday".equals(beforeF7SelectEvent.getProperty().getName())) {
            // The row index of the picker selects that row's candidate list, so the picker offers
            // only the holidays that conflict on that row's date.
            List<List<Long>> conflictHolidayIdList =
                (List<List<Long>>)SerializationUtils.deSerializeFromBase64(getPageCache().get(CACHE_CONFLICTHOLIDAYIDLIST));
            beforeF7SelectEvent.getCustomQFilters()
                .add(new QFilter("id", "in", conflictHolidayIdList.get(beforeF7SelectEvent.getRow())));
        }
    }

    /**
     * 将秒数转化为时间
     */
    private static String seconds2Time(int seconds) {
        // Leftover seconds are dropped and hours are not wrapped at 24. For example, 3599 gives
        // minute 59 and hour 0, so "00:59", while 30600 gives 510 minutes and then "08:30".
        int minute = seconds / 60;
        int hour = 0;
        if (minute >= 60) {
            hour = minute / 60;
            minute %= 60;
        }
        return String.format("%02d:%02d", hour, minute);
    }
}
