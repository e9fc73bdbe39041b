/*
 * Before a mobile list page is packaged, each row's simplename field is filled with a multi-line
 * description of its shift's time entries. The row ids are collected first and the shifts are
 * fetched in one batch query. The results are then indexed by id, so each row is resolved without
 * another query.
 */
package kd.wtc.wtbd.fromplugin.mob.shift;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.list.plugin.AbstractMobListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbd.business.shift.ShiftServiceHelper;
import kd.wtc.wtbs.business.shift.ShiftService;

public class ShiftMobList extends AbstractMobListPlugin {

    private static final Log LOG = LogFactory.getLog(ShiftMobList.class);

    /**
     *  移动端列表的simplename字段填充为班次时段描述，找不到班次时置空
     */
    @Override
    public void beforePackageData(BeforePackageDataEvent evt) {
        super.beforePackageData(evt);
        // 判空
        if (evt.getPageData() == null || evt.getPageData().isEmpty()) {
            return;
        }
        List<Long> shiftIdList = evt.getPageData().stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
        final DynamicObject[] shiftDys = ShiftServiceHelper.queryShiftByIdIn(shiftIdList);
        // If the query returns the same id twice, the merge function keeps the later record
        // instead of throwing on a duplicate key.
        Map<Long, DynamicObject> shiftDyMap = Arrays.stream(shiftDys).collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity(), (o1, o2) -> o2));
        for (DynamicObject pageDatumDy : evt.getPageData()) {
            long shiftId = pageDatumDy.getLong("id");
            DynamicObject shiftDy = shiftDyMap.get(shiftId);
            if (shiftDy != null) {
                pageDatumDy.set("simplename", ShiftService.getInstance().getShiftEntryTip(shiftDy, System.lineSeparator()));
                continue;
            }
            // A row with no matching shift is set to an empty string rather than keeping the value
            // it already held.
            pageDatumDy.set("simplename","");
        }
    }

}
