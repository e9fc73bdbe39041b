/*
 * Marks holiday conflicts on each row of the entryentity grid of the batch scheduling page and
 * lets the user open a revise dialog for a row that has one. A change to a row field (shiftmode,
 * basedate, holidayportfolios) rechecks only that row. A change to a header field (genstarttime,
 * genendtime, calendarmodel) rechecks every row in one batched service call. Both paths end in
 * judgeConflict, which stores the conflict map in revisesource, clears revisedata and sets the
 * reviseop link text. Clicking that link opens the revise view with a callback id that carries the
 * row index, and closedCallBack writes the returned map into that row's revisedata.
 */
package kd.wtc.wtbd.fromplugin.web.workschedule;

import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbd.business.hp.HpHolidayCalculateService;
import kd.wtc.wtbd.business.workschedule.WorkScheduleViewService;
import kd.wtc.wtbd.common.constants.workschedule.WorkSchKDString;
import kd.wtc.wtbd.common.entity.workschedule.WorkSchHolidayParam;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * 批量排班的节假日冲突 - 编辑页
 *
 */
public class BatchWorkScheduleHpConflictEdit extends HRDataBaseEdit implements HyperLinkClickListener {

    private static final HpHolidayCalculateService HP_HOLIDAY_CALCULATE_SERVICE = new HpHolidayCalculateService();

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        EntryGrid entryGrid = this.getControl("entryentity");
        // This registration is what routes clicks on reviseop cells to hyperLinkClick below.
        entryGrid.addHyperClickListener(this);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String name = evt.getProperty().getName();
        // Events with no change entries are skipped, so the row index read below always comes from
        // a real change.
        if (evt.getChangeSet() != null && evt.getChangeSet().length > 0) {
            switch (name) {
                case "shiftmode":
                case "basedate":
                case "holidayportfolios": {
                    // Only the row of the first change entry is rechecked.
                    int rowIndex = evt.getChangeSet()[0].getRowIndex();
                    judgeSingleRowConflict(rowIndex);
                    break;
                }
                case "genstarttime":
                case "genendtime":
                case "calendarmodel": {
                    judgeAllRowConflict();
                    break;
                }
            }
        }
    }

    /**
     * 所有行都判断一次
     */
    private void judgeAllRowConflict() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");

        // The list holds one slot per grid row, with null where no parameter could be built, so
        // index i in the loop below still matches grid row i.
        final List<WorkSchHolidayParam> workSchHpParams = Lists.newArrayListWithCapacity(entryEntity.size());
        for (DynamicObject dynamicObject : entryEntity) {
            workSchHpParams.add(WorkScheduleViewService.getInstance().genWorkSchHolidayParam(dataEntity, dynamicObject));
        }
        // Nulls are dropped only for the service call; results are looked up again by the
        // parameter object, which serves as the map key.
        Map<WorkSchHolidayParam, LinkedHashMap<Date, List<Long>>> conflictHolidayAllMap = HP_HOLIDAY_CALCULATE_SERVICE.getConflictedSortedHoliday(workSchHpParams.stream()
            .filter(Objects::nonNull).collect(Collectors.toList()));
        for (int i = 0; i < workSchHpParams.size(); i++) {
            Map<Date, List<Long>> conflictHolidayMap = null;
            WorkSchHolidayParam workSchHolidayParam = workSchHpParams.get(i);
            if (workSchHolidayParam != null) {
                conflictHolidayMap = conflictHolidayAllMap.get(workSchHolidayParam);
            }
            // A row with a null parameter or no entry in the result gets a null map, which
            // judgeConflict treats as no conflict.
            judgeConflict(i, conflictHolidayMap);
        }
    }

    /**
     * 单行判断
     *
     * @param rowIndex 分录行号
     */
    private void judgeSingleRowConflict(int rowIndex) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");

        Map<Date, List<Long>> conflictHolidayMap = null;
        // This builds the parameter the same way as judgeAllRowConflict, but for one row and with
        // a single-element service call.
        WorkSchHolidayParam workSchHolidayParam = WorkScheduleViewService.getInstance().genWorkSchHolidayParam(dataEntity,
            entryEntity.get(rowIndex));
        if (workSchHolidayParam != null) {
            Map<WorkSchHolidayParam, LinkedHashMap<Date, List<Long>>> conflictHolidayAllMap = HP_HOLIDAY_CALCULATE_SERVICE.getConflictedSortedHoliday(Collections.singletonList(workSchHolidayParam));
            conflictHolidayMap = conflictHolidayAllMap.get(workSchHolidayParam);
        }
        judgeConflict(rowIndex, conflictHolidayMap);
    }

    private void judgeConflict(int rowIndex, Map<Date, List<Long>> conflictHolidayMap) {
        // A null map and an empty map both count as no conflict.
        boolean isConflict = conflictHolidayMap != null && !conflictHolidayMap.isEmpty();
        if (isConflict) {
            // A new conflict result replaces revisesource and clears revisedata, so a revision
            // made against the earlier conflicts is dropped.
            this.getModel().setValue("revisesource", SerializationUtils.serializeToBase64(conflictHolidayMap), rowIndex);
            this.getModel().setValue("revisedata", null, rowIndex);
        }
        // An empty text removes the link; when there is no conflict, revisesource and revisedata
        // are left as they were.
        final String opText = isConflict ? WorkSchKDString.getReviseOpText() : "";
        this.getModel().setValue("reviseop", opText, rowIndex);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        final String fieldName = hyperLinkClickEvent.getFieldName();
        if ("reviseop".equals(fieldName)) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");

            int rowIndex = hyperLinkClickEvent.getRowIndex();
            // The row index is appended to the action id, e.g. row 3 gives wtbd_workschhprevise3,
            // so closedCallBack can tell which row the result belongs to.
            CloseCallBack closeCallBack = new CloseCallBack(this,"wtbd_workschhprevise" + rowIndex);
            final String conflictDateMapStr = entryEntity.get(rowIndex).getString("revisesource");
            // The row's current revisedata is passed to the dialog together with the conflict
            // source and the schedule dates.
            final String reviseDataStr = entryEntity.get(rowIndex).getString("revisedata");
            final String shiftModeId = entryEntity.get(rowIndex).getString("shiftmode.id");
            final Date baseDate = entryEntity.get(rowIndex).getDate("basedate");
            final Date startDate = dataEntity.getDate("genstarttime");
            final Date endDate = dataEntity.getDate("genendtime");
            WorkScheduleViewService.getInstance().showReviseView(baseDate, startDate, endDate, shiftModeId,
                conflictDateMapStr, getView(), closeCallBack, reviseDataStr);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Other callbacks are ignored, and only a Map result is stored, so closing the dialog
        // without returning data leaves revisedata unchanged.
        if (actionId.startsWith("wtbd_workschhprevise")) {
            Object returnData = closedCallBackEvent.getReturnData();
            if (returnData instanceof Map) {
                // Removing the prefix recovers the row index, e.g. wtbd_workschhprevise3 gives 3.
                int rowIndex = Integer.parseInt(actionId.replace("wtbd_workschhprevise", ""));
                this.getModel().setValue("revisedata", SerializationUtils.serializeToBase64(returnData), rowIndex);
            }
        }
    }
}
