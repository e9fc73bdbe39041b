/*
 * Manages the rows of the "entryentity" grid, where each row pairs a shifttbprop combo value, an
 * exceptiontype and a tbpcrelid reference. On the first initialize of a page, and after each
 * newentry operation, setValueForCombo queries level-2 wtbd_shiftperiod records, fills the
 * shifttbprop combo with their numbers, and caches a number-to-id JSON map under "timebucketidstr"
 * in the page cache. Before save, submit, audit or confirmchange, setTimeBucketIdStr reads that
 * map back and writes the mapped ids into each filled row's timebucketidstr. Changing shifttbprop
 * or tbpcrelid warns when the row repeats another row's combination, changing exceptiontype clears
 * tbpcrelid, and the tbpcrelid lookup list is filtered by the row's exceptiontype.
 */
package kd.wtc.wtbd.fromplugin.web.origintime;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IPageCache;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.predata.wtbd.PreDataTbpcrel;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;

public class CardPointRelationConfigEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering this plugin as the F7 listener of tbpcrelid is what makes beforeF7Select run
        // each time that lookup list is opened.
        BasedataEdit fieldEdit = this.getView().getControl("tbpcrelid");
        fieldEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String controlKey = args.getProperty().getName();
        if(StringUtils.equals(controlKey, "tbpcrelid") || StringUtils.equals(controlKey, "shifttbprop")) {
            // 当修改“时段属性”、“时段卡点关系”时，禁止组合属性相同
            forbiddenRepeat();
        }else if(StringUtils.equals(controlKey, "exceptiontype")){
            // 当修改打卡异常类型时，同时置空时段卡点关系
            ChangeData[] changeSet = args.getChangeSet();
            // Only the first change entry is read, and its old and new values decide whether
            // anything is cleared.
            ChangeData changeData = changeSet[0];
            // Re-selecting the same exception type keeps the chosen relation. A real change clears
            // tbpcrelid on the current row, because beforeF7Select allows a different set of
            // relations for each type.
            if (!Objects.equals(changeData.getNewValue(), changeData.getOldValue())) {
                int currentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
                this.getModel().setValue("tbpcrelid", null,currentRowIndex);
            }
        }
    }

    /**
     * 禁止组合属性重复(此处组合属性为“时段属性”+“打卡异常类型”+“时段卡点关系字段”)
     */
    private void forbiddenRepeat() {
        int currentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        // With fewer than two rows there is no other row to compare against, so the check ends
        // before reading the current row.
        if (entryEntity == null || entryEntity.size() == 0 || entryEntity.size() == 1) {
            return;
        }
        DynamicObject currentRowEntity = this.getModel().getEntryRowEntity("entryentity", currentRowIndex);
        String currentTimePropertyId = currentRowEntity.getString("shifttbprop");
        String currentTimeCardPointId = currentRowEntity.getString("tbpcrelid.number");
        String exceptionType = currentRowEntity.getString("exceptiontype");
        // A current row whose shifttbprop or tbpcrelid is still blank is not checked. A blank
        // exceptiontype does not stop the check and takes part in the key as it is.
        if (StringUtils.isBlank(currentTimePropertyId) || StringUtils.isBlank(currentTimeCardPointId)) {
            return;
        }
        // 去除当前行，生成当前页签中组合属性的集合
        Set<String> set = Sets.newHashSet();
        for (int i = 0; i < entryEntity.size(); i++) {
            if (i == currentRowIndex) {
                continue;
            }
            DynamicObject dynamicObject = entryEntity.get(i);
            String timePropertyId = dynamicObject.getString("shifttbprop");
            String timeCardPointId = dynamicObject.getString("tbpcrelid.number");
            String rowExceptionType = dynamicObject.getString("exceptiontype");
            // Keys join the three values with ":". For example, another row with P1, "2" and R1
            // yields "P1:2:R1", and a current row with the same three values builds the same key
            // and triggers the error.
            set.add(timePropertyId + ":" + rowExceptionType + ":" + timeCardPointId);
        }
        // A match only shows an error notification; the entered value stays in the row.
        if (set.contains(currentTimePropertyId + ":" + exceptionType + ":" + currentTimeCardPointId)) {
            //“时段属性”、“打卡异常类型”、“时段卡点关系”的组合不能重复定义。
            this.getView().showErrorNotification(ResManager.loadKDString("“时段属性”、“打卡异常类型”、“时段卡点关系”的组合不能重复定义。",
                    "CardPointRelationConfigEdit_0", "wtc-wtbd-formplugin",new Object[0]));
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The cast assumes every operation source reaching this form is an AbstractOperate.
        AbstractOperate abstractOperate = (AbstractOperate)args.getSource();
        String op = abstractOperate.getOperateKey();
        // The four persisting operations refresh timebucketidstr just before they run, so the
        // stored ids follow the latest shifttbprop numbers. Other operation keys pass through
        // unchanged.
        switch (op) {
            case "save":
            case "submit":
            case "audit":
            case "confirmchange":
                setTimeBucketIdStr();
        }
    }

    /**
     * 设置时段BizCode为BizId
     */
    private void setTimeBucketIdStr() {
        IPageCache pageCache = this.getPageCache();
        // The map is written by setValueForCombo. If no map is cached, every row is left
        // unchanged.
        String json = pageCache.get("timebucketidstr");
        if (HRStringUtils.isEmpty(json)) {
            return;
        }
        // Keys are shift-period numbers and values are their ids as parsed back from the JSON.
        Map<String, Object> timeBucketMap = JSON.parseObject(json, Map.class);
        DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity(true)
            .getDynamicObjectCollection("entryentity");
        if (CollectionUtils.isEmpty(timeBucketMap) || CollectionUtils.isEmpty(dynamicObjectCollection)) {
            return;
        }
        // num advances for every row, including skipped empty ones, so setValue writes to the same
        // row index that was read.
        int num = 0;
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            String propNum = dynamicObject.getString("shifttbprop");
            if (HRStringUtils.isEmpty(propNum)) {
                num++;
                continue;
            }
            // shifttbprop may hold several comma-separated numbers. Each number found in the map
            // becomes its id, and unknown ones are kept. Example: ",P1,P2," with map {P1:101,
            // P2:102} becomes ",101,102,". Each number is replaced once, in its own place.
            String[] numArr = propNum.split(",", -1);
            // The split uses limit -1 so that empty first and last pieces are kept, and the later
            // join restores the outer commas exactly.
            for (int i = 0; i < numArr.length; i++) {
                if (HRStringUtils.isEmpty(numArr[i])) {
                    continue;
                }
                Object id = timeBucketMap.get(numArr[i]);
                if (id != null) {
                    numArr[i] = String.valueOf(id);
                }
            }
            this.getModel().setValue("timebucketidstr", String.join(",", numArr), num);
            num++;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Each new row triggers a fresh query, which rebuilds the combo items and the cached
        // number-to-id map.
        if (StringUtils.equals(operateKey, "newentry")) {
            this.setValueForCombo();
        }
    }

    @Override
    public void initialize() {
        super.initialize();
        IPageCache pageCache = this.getPageCache();
        // The "shifttbprop" page-cache marker makes the query and combo fill run only on the first
        // initialize of a page; later calls return early.
        if (StringUtils.isNotBlank(pageCache.get("shifttbprop"))) {
            return;
        }
        this.setValueForCombo();
        pageCache.put("shifttbprop", "value");
    }

    /**
     * 给下拉框设置值
     */
    private void setValueForCombo() {
        Map<String, Long> timeBucketMap = Maps.newHashMapWithExpectedSize(16);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_shiftperiod");
        // Only shift periods at level 2 become combo choices and map entries.
        QFilter[] qFilters = {new QFilter("level", "=", 2)};
        DynamicObjectCollection collection = helper.queryOriginalCollection(null, qFilters, null);
        ComboEdit comboEdit = this.getControl("shifttbprop");
        // With no records, the combo keeps its current items, but an empty map is still cached,
        // which makes setTimeBucketIdStr return without changes.
        if (!CollectionUtils.isEmpty(collection)) {
            List<ComboItem> list = new ArrayList<>();
            for (DynamicObject dynamicObject : collection) {
                ComboItem comboItem = new ComboItem();
                comboItem.setCaption(new LocaleString(dynamicObject.getString("name")));
                // The combo value is the period number, not its id, so shifttbprop holds numbers
                // that setTimeBucketIdStr later translates through the map.
                comboItem.setValue(dynamicObject.getString("number"));
                timeBucketMap.put(dynamicObject.getString("number"), dynamicObject.getLong("id"));
                list.add(comboItem);
            }
            comboEdit.setComboItems(list);
        }
        IPageCache pageCache = this.getPageCache();
        pageCache.put("timebucketidstr", JSON.toJSONString(timeBucketMap));
    }

    /**
     * 根据打卡异常类型，联动时段卡点关系
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        int currentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObject dynamicObject = this.getModel().getEntryRowEntity("entryentity", currentRowIndex);
        String exceptionType = dynamicObject.getString("exceptiontype");
        ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
        // 如果为空，则排除预置数据，并提示“请先选择“打卡异常类型”。”
        if (StringUtils.isBlank(exceptionType)) {
            // With no exception type, the list hides the eight PreDataTbpcrel preset ids and shows
            // a tip; the lookup itself is not cancelled.
            QFilter filter = new QFilter("id", "not in",
                Arrays.asList(PreDataTbpcrel.PD_1010_S, PreDataTbpcrel.PD_1020_S, PreDataTbpcrel.PD_1030_S,
                        PreDataTbpcrel.PD_1040_S, PreDataTbpcrel.PD_1050_S, PreDataTbpcrel.PD_1060_S,
                        PreDataTbpcrel.PD_1070_S, PreDataTbpcrel.PD_1080_S));
            showParameter.getListFilterParameter().setFilter(filter);
            this.getView().showTipNotification(ResManager.loadKDString("请先选择“打卡异常类型”。",
                "CardPointRelationConfigEdit_1", "wtc-wtbd-formplugin",new Object[0]));
            return;
        }
        // The tbpcrelid cell of the current row is enabled before its list filter is chosen.
        this.getView().setEnable(Boolean.TRUE, currentRowIndex, new String[]{"tbpcrelid"});
        // 取值的范围
        QFilter filter;
        // Each of the types "1" to "4" allows a fixed subset of the presets, and PD_1080_S appears
        // in all four subsets. Any other value excludes all eight presets, as the blank case does.
        switch (exceptionType) {
            case "1":
                filter = new QFilter("id", "in",
                    Arrays.asList(PreDataTbpcrel.PD_1010_S, PreDataTbpcrel.PD_1020_S, PreDataTbpcrel.PD_1030_S,
                            PreDataTbpcrel.PD_1040_S, PreDataTbpcrel.PD_1080_S));
                break;
            case "2":
                filter = new QFilter("id", "in", Arrays.asList(PreDataTbpcrel.PD_1020_S, PreDataTbpcrel.PD_1060_S,PreDataTbpcrel.PD_1080_S));
                break;
            case "3":
                filter = new QFilter("id", "in", Arrays.asList(PreDataTbpcrel.PD_1010_S, PreDataTbpcrel.PD_1050_S,PreDataTbpcrel.PD_1080_S));
                break;
            case "4":
                filter = new QFilter("id", "in", Arrays.asList(PreDataTbpcrel.PD_1070_S,PreDataTbpcrel.PD_1080_S));
                break;
            // 其他类型：排除预置数据
            default:
                filter = new QFilter("id", "not in",
                    Arrays.asList(PreDataTbpcrel.PD_1010_S, PreDataTbpcrel.PD_1020_S, PreDataTbpcrel.PD_1030_S,
                            PreDataTbpcrel.PD_1040_S, PreDataTbpcrel.PD_1050_S, PreDataTbpcrel.PD_1060_S,
                            PreDataTbpcrel.PD_1070_S, PreDataTbpcrel.PD_1080_S));
                break;
        }
        showParameter.getListFilterParameter().setFilter(filter);
    }
}
