/*
 * Shows the step panel junmpstepflex on the travel-type edit page only when the comma-separated
 * applytimetype value contains the hourly application type code. afterBindData applies this to the
 * loaded value, and propertyChanged applies it to the new value from the first change entry. Both
 * paths go through handleStepVis, so the rule is kept in one place.
 */
package kd.wtc.wtbd.fromplugin.web.travel;

import java.util.EventObject;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.enums.ApplicationTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * 外出类别-编辑页面
 */
public class TravelTypeEdit extends HRDataBaseEdit {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // 加载此控件，来判断阶梯显隐
        Object value = this.getModel().getValue("applytimetype");
        handleStepVis(value);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);

        IDataEntityProperty property = args.getProperty();
        String name = property.getName();

        if ("applytimetype".equals(name)) {

            ChangeData[] changeSet = args.getChangeSet();
            // Only the first change entry is read; with an empty change set the method returns and
            // the panel keeps its current visibility.
            Optional<ChangeData> firstChangeOpt = WTCCollectionIndexUtil.getEleFromArr(changeSet, 0);
            if (!firstChangeOpt.isPresent()) {
                return;
            }
            ChangeData changeData = firstChangeOpt.get();
            Object newValue = changeData.getNewValue();
            handleStepVis(newValue);
        }
    }

    /**
     * 处理阶梯隐藏
     *
     * @param obj 逗号分隔的申请时间类型
     */
    private void handleStepVis(Object obj) {
        // A null or blank value selects no hourly type, so the step panel is hidden.
        if (obj == null || HRStringUtils.isBlank(obj + "")) {
            getView().setVisible(false, "junmpstepflex");
            return;
        }
        // A value such as "x,y" splits into [x, y], and the panel shows only if one element equals
        // the TIME_HOUR code exactly, with no trimming of spaces around the commas.
        String[] codes = ((String) obj).split(","); // 对应枚举 ApplicationTypeEnum
        List<String> list = Lists.newArrayList(codes);
        boolean containCustom = list.contains(ApplicationTypeEnum.TIME_HOUR.getCode());
        getView().setVisible(containCustom, "junmpstepflex");
    }
}
