/*
 * Drives a modal edit form for one input parameter of a retrieval rule, working from custom
 * parameters that the parent form passes in. afterBindData loads any saved values. The F7 lookup
 * for the input object is narrowed by filters. A property dialog is opened on "importfield", and
 * its return data rebuilds the entry grid through setDynamicFieldEntry. On a successful "ok", the
 * data is checked and the data entity goes back to the parent before the form closes.
 * setDynamicFieldEntry stores preset field ids in the page cache under "presetFieldIdList"; the ok
 * check and the dialog both read them back. Two confirm callbacks finish the deferred row deletion
 * and the deferred change of input object.
 */
package kd.wtc.wtbd.fromplugin.web.retrieval;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbd.business.retrieval.RetrievalItemHelper;
import kd.wtc.wtbd.business.retrieval.RetrievalRuleHelper;
import kd.wtc.wtbd.business.retrieval.service.RetrievalMCConfig;
import kd.wtc.wtbd.common.constants.retrieval.RetrievalRuleKDString;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * 取数规则
 */
public class RetrievalRuleParamPlugin extends HRDataBaseEdit implements BeforeF7SelectListener {

    /**
     * Registers toolbar item clicks and adds this plugin as the before-F7 listener of
     * "inputobject", so beforeF7Select below runs only for lookups on that field.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners("advcontoolbarap");
        BasedataEdit paramsObject = this.getControl("inputobject");
        // When the form has no "inputobject" control, no F7 listener is added and the lookup is
        // not filtered.
        if (paramsObject != null) {
            paramsObject.addBeforeF7SelectListener(this);
        }
    }

    /**
     * Fills the form from the parent's custom parameters only when "entityId" is present, that is,
     * when an existing parameter is opened; otherwise the form stays at its defaults.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        Object entityId = customParams.get("entityId");

        if (entityId != null) {
            IDataModel model = this.getModel();
            // 取数对象 (first: its change handler fills inputnumber and inputname, which the saved values then replace)
            model.setValue("inputobject", customParams.get("inputobject"));
            // 名称标识
            model.setValue("inputnumber", customParams.get("inputnumber"));
            // 参数名称
            model.setValue("inputname", customParams.get("inputname"));
            // 参数类型
            model.setValue("inputparamstype", customParams.get("inputparamstype"));
            // 动态属性
            model.setValue("dynprop", customParams.get("dynprop"));
            // 动态属性分录
            String dynProp = (String) customParams.get("dynprop");
            // "dynprop" holds a JSON list of maps, each carrying at least "fieldid". isSort is
            // false, so the rows keep the saved list order.
            if (HRStringUtils.isNotEmpty(dynProp)) {
                List<Map<String, Object>> dynPropList = SerializationUtils.fromJsonStringToList(dynProp,
                        Map.class);
                setDynamicFieldEntry(dynPropList, false);
            }

            // After the programmatic fills, the content panel is refreshed and the data-changed
            // flag is cleared, so the loaded values are not counted as user edits.
            this.getView().updateView("contentpanel");
            this.getModel().setDataChanged(false);

            String isSysPreset = (String) customParams.get("issyspreset");
            // For a preset parameter ("1"), the field set panel is disabled, and then
            // "entryentity" alone is enabled again so its rows stay editable.
            if ("1".equals(isSysPreset)) {
                this.getView().setEnable(false, "fieldsetpanelap");
                this.getView().setEnable(true, "entryentity");
            }

        }
    }

    /**
     * Adds one combined filter to the input-object lookup and switches the list to "bos_listf7".
     * Any other property is left unfiltered.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        if ("inputobject".equals(name)) {
            List<Long> hasItemGroupIds = RetrievalItemHelper.getGroupIdsHasItems();
            ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            // The base filter keeps categories "2" and "3" and group types "1" and "2". Every
            // later condition is ANDed onto it, so each one only narrows the result.
            QFilter qFilter = new QFilter("category", "in", Stream.of("2", "3").collect(Collectors.toList()));
            qFilter.and(new QFilter("grouptype", "in", Stream.of("1", "2").collect(Collectors.toList())));

            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            Object excludeEntity = formShowParameter.getCustomParam("excludeEntity");
            // "excludeEntity" lists the numberx values that the parent marks as excluded. An
            // absent or empty list adds no condition.
            if (excludeEntity != null) {
                List<String> allInputObjNumbers = (List) excludeEntity;
                if (!CollectionUtils.isEmpty(allInputObjNumbers)) {
                    qFilter.and("numberx", "not in", allInputObjNumbers);
                }
            }

            // 项目分组类型
            String groupType = (String) formShowParameter.getCustomParam("grouptype");
            // A "grouptype" parameter narrows the base "in" on group type to one exact value. For
            // example, "1" leaves only group type "1".
            if (HRStringUtils.isNotEmpty(groupType)) {
                qFilter.and("grouptype", "=", groupType);
            }

            // 取数对象类型
            String calcType = (String) formShowParameter.getCustomParam("calctype");
            if (HRStringUtils.isNotEmpty(calcType)) {
                // Substring match: calcType "2" builds the pattern "%2%", which matches any
                // calctype that contains a "2".
                qFilter.and("calctype", "like", "%" + calcType + "%");
            }

            // An empty or null list of groups with items adds no id restriction at all, rather
            // than excluding every group.
            if (!CollectionUtils.isEmpty(hasItemGroupIds)) {
                qFilter.and("id", "in", hasItemGroupIds);
            }
            // The hidden group ids from the default config are always excluded, whatever the other
            // parameters are.
            qFilter.and(new QFilter("id", "not in", RetrievalMCConfig.defaultConfig().getHiddenRetrievalGroupIds()));
            beforeF7SelectEvent.getCustomQFilters().add(qFilter);
            listShowParameter.setFormId("bos_listf7");
        }
    }

    /**
     * Handles only the close of the property dialog opened by openBasePropertyRefDialog, whose
     * action id matches its form id. The dialog returns a JSON string whose "refProps" list
     * rebuilds the entries. isSort is true, so rows that already exist keep their order.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if (HRStringUtils.equals("wtbd_sceneparamprop", closedCallBackEvent.getActionId())
                && closedCallBackEvent.getReturnData() != null) {
            // 动态属性列表
            Map<String, Object> returnData = (Map<String, Object>) SerializationUtils
                    .fromJsonString((String) closedCallBackEvent.getReturnData(), Map.class);
            setDynamicFieldEntry((List<Map<String, Object>>) returnData.get("refProps"), true);
        }
    }

    /**
     * "importfield" opens the property dialog for the selected input object. A successful "ok"
     * runs checks in order. Each failing check shows a tip and returns, so the form stays open
     * with its data.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (HRStringUtils.equals(operateKey, "importfield")) {
            DynamicObject dy = (DynamicObject) this.getModel().getValue("inputobject");
            if (dy != null) {
                openBasePropertyRefDialog(String.valueOf(dy.getLong("id")));
            }
        } else if ("ok".equals(operateKey) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            DynamicObject dataEntity = this.getModel().getDataEntity();

            String name = dataEntity.getString("inputname");
            // The parameter name must not appear in the names that the parent passes in
            // "allInputParamName".
            if (!validateRepeatParamName(name)) {
                String errMsg = MessageFormat.format(RetrievalRuleKDString.paramsNameExists(), name);
                this.getView().showTipNotification(errMsg);
                return;
            }
            DynamicObjectCollection entries = dataEntity.getDynamicObjectCollection("entryentity");
            //当列表设置的时候，可能会出现字段不同字段显示名称相同；故做以下保存时的校验

            Set<String> existNames = new HashSet<>(entries.size());
            // Counts each row under its display name or, when that is empty, under the item name.
            // For example, one row displaying "A" and another with no display name but item name
            // "A" both count toward "A", so "A" reaches 2 and the first row fails the check below.
            Map<String, Integer> nameCountMap = new HashMap<>(entries.size());
            for (DynamicObject entry : entries) {
                String displayName = entry.getString("fielddisplayname");
                String itemName = entry.getString("fieldid.name");
                if (HRStringUtils.isNotEmpty(displayName)) {
                    nameCountMap.put(displayName, nameCountMap.getOrDefault(displayName, 0) + 1);
                } else {
                    nameCountMap.put(itemName, nameCountMap.getOrDefault(itemName, 0) + 1);
                }
            }

            for (DynamicObject entry : entries) {
                String displayName = entry.getString("fielddisplayname");
                // Rows without a display name are not checked here; they only added to the counts
                // above.
                if (!HRStringUtils.isNotEmpty(displayName)) {
                    continue;
                }
                // A display name fails when it was already seen, when it is counted more than
                // once, or when the parent's "allRetrievalItemDisplayName" list contains it.
                if (existNames.contains(displayName) || (nameCountMap.containsKey(displayName)
                        && nameCountMap.get(displayName).compareTo(1) > 0) || !validateRepeatDisplayName(displayName)) {
                    String errMsg = MessageFormat.format(RetrievalRuleKDString.displayNameExists(), displayName);
                    this.getView().showTipNotification(errMsg);
                    return;
                }
                existNames.add(displayName);
            }

            // Rejects the save when a preset field recorded in the page cache no longer has a row.
            if (presetFieldIdDeleted(entries)) {
                this.getView().showTipNotification(ResManager.loadKDString("\u9884\u7f6e\u6570\u636e\u7981\u6b62\u5220\u9664\u3002"
                        , "RetrievalRuleParamPlugin_1", "wtc-wtbd-formplugin", new Object[0]));
                return;
            }

            DynamicObject inputObjDy = dataEntity.getDynamicObject("inputobject");
            // With no input object, or a group type other than "1", the check on duplicate items
            // is skipped and the data is returned at once.
            if (null == inputObjDy || !HRStringUtils.equals("1", inputObjDy.getString("grouptype"))) {
                // 如果取数对象为非实体
                getView().returnDataToParent(dataEntity);
                getModel().setDataChanged(false);
                getView().close();
                return;
            }

            // 如果取数对象为实体，则取数项目必须不同。
            Map<String, DynamicObject> fieldListDyMap = new HashMap<>(entries.size());
            for (DynamicObject entry : entries) {
                DynamicObject itemDy = entry.getDynamicObject("fieldid");
                if (null == itemDy) {
                    continue;
                }

                String belongObjId = itemDy.getString("belongobj.id");
                String fieldList = itemDy.getString("number");
                // The key joins the owning object's id and the item number. For example, belongobj
                // id "100" and number "name" give "100name". Two rows with the same key stop the
                // save, and the tip names both items.
                String fieldListKey = belongObjId + fieldList;
                if (fieldListDyMap.containsKey(fieldListKey)) {
                    // 同属于一个实体的相同的取数项目
                    DynamicObject existItemDy = fieldListDyMap.get(fieldListKey);
                    String errMsg = MessageFormat.format(RetrievalRuleKDString.sameFieldListFromOneObject(),
                            existItemDy.get("numberx"), existItemDy.get("name"), itemDy.get("numberx"), itemDy.get("name"));
                    this.getView().showTipNotification(errMsg);
                    return;
                }
                fieldListDyMap.put(fieldListKey, itemDy);
            }

            // The changed flag is cleared after the data is handed back and before the close.
            getView().returnDataToParent(dataEntity);
            getModel().setDataChanged(false);
            getView().close();
        }
    }


    /**
     * Returns true when any cached preset field id has no matching row. Rows with no field (id 0)
     * are ignored. For example, cache ["11","12"] and rows 11 and 13 give true, because 12 is
     * missing. With no cache entry, or an empty list, the result is false.
     */
    private boolean presetFieldIdDeleted(DynamicObjectCollection entries) {
        String presetFieldIdListStr = getPageCache().get("presetFieldIdList");
        if (HRStringUtils.isNotEmpty(presetFieldIdListStr)) {
            List<String> presetFieldIdList = SerializationUtils.fromJsonStringToList(presetFieldIdListStr, String.class);
            if (WTCCollections.isNotEmpty(presetFieldIdList)) {
                List<String> selectFieldIdList = entries.stream()
                        .filter(item -> item.getLong("fieldid.id") != 0)
                        .map(item -> String.valueOf(item.getLong("fieldid.id")))
                        .collect(Collectors.toList());
                for (String presetFieldId : presetFieldIdList) {
                    if (!selectFieldIdList.contains(presetFieldId)) {
                        return true;
                    }
                }
            }

        }

        return false;
    }

    /**
     * Reacts only to the first change in the change set. When "inputobject" changes while a row
     * has fieldid.way "2", a confirm is shown and the rows are kept for now. The old value's id
     * travels as the confirm's custom value, so confirmCallBack can restore it. Otherwise
     * inputObjectChanged runs at once.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);

        ChangeData data = WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0).isPresent() ?
                WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0).get() : null;
        if (data == null) {
            return;
        }

        String propName = args.getProperty().getName();
        if ("inputobject".equals(propName)) {
            // 判断已增项目是否包含自定义项目，提示删除请勿再次添加
            DynamicObjectCollection entryColls = this.getModel().getEntryEntity("entryentity");
            for (DynamicObject entryColl : entryColls) {
                DynamicObject oldValue = (DynamicObject) data.getOldValue();
                String retrievalWay = entryColl.getString("fieldid.way");
                if (WTCStringUtils.equals("2", retrievalWay)) {
                    this.getView().showConfirm(
                            ResManager.loadKDString("\u5f53\u524d\u9879\u76ee\u5206\u7ec4\u5305\u542b\u81ea\u5b9a\u4e49\u53d6\u6570\u9879\u76ee\uff0c\u4fee\u6539\u9879\u76ee\u5206\u7ec4\u540e\u6b64\u7c7b\u9879\u76ee\u65e0\u6cd5\u518d\u6b21\u6dfb\u52a0\uff0c\u8bf7\u786e\u8ba4\u662f\u5426\u7ee7\u7eed\uff1f"
                                    , "RetrievalRuleParamPlugin_7", "wtc-wtbd-formplugin", new Object[0]),
                            "",
                            MessageBoxOptions.OKCancel,
                            ConfirmTypes.Default,
                            new ConfirmCallBackListener("PAGE_CALL_BACK_FROM_CONFIRMCHANGEGROUP", this),
                            null,
                            oldValue != null ? oldValue.getString("id") : null);
                    return;
                }
            }
            inputObjectChanged();
        }
    }

    /**
     * Copies the new object's numberx into "inputnumber", and its localized name into "inputname"
     * when one exists. Clearing the object resets only "inputnumber". Every entry row is then
     * deleted, since the rows belonged to the previous object.
     */
    private void inputObjectChanged() {
        // 如果选择取数对象，需要把名称标识改为选择的编码。
        DynamicObject object = (DynamicObject) this.getModel().getValue("inputobject");
        if (null != object) {
            this.getModel().setValue("inputnumber", object.get("numberx"));
            ILocaleString localeString = object.getLocaleString("name");
            if (localeString != null) {
                this.getModel().setValue("inputname", localeString);
            }
        } else {
            // 当取数对象发生改变的时候，把上个取数对象的名称标识清空。
            this.getModel().setValue("inputnumber", null);
        }
        this.getModel().deleteEntryData("entryentity");
        this.getView().updateView("entryentity");
    }

    /**
     * 验证参数名称是否重复
     */
    private boolean validateRepeatParamName(String name) {
        // Returns true when the parent passed no name list, or when the list does not contain the
        // name.
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object allInputNameObj = formShowParameter.getCustomParam("allInputParamName");
        if (allInputNameObj != null) {
            List<String> allInputNameList = (List) allInputNameObj;
            return !allInputNameList.contains(name);
        }
        return true;
    }

    /**
     * 验证字段显示名称是否重复
     */
    private boolean validateRepeatDisplayName(String name) {
        // Same rule as validateRepeatParamName, applied to the parent's list of item display
        // names.
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object allDisplayNameObj = formShowParameter.getCustomParam("allRetrievalItemDisplayName");
        if (allDisplayNameObj != null) {
            List<String> allDisplayNameList = (List) allDisplayNameObj;
            return !allDisplayNameList.contains(name);
        }
        return true;
    }

    /**
     * 动态属性分录序号设置
     */
    private void setDynamicFieldEntry(List<Map<String, Object>> dynamicFieldList, boolean isSort) {
        // Replaces every entry row with one row per map in dynamicFieldList. Because
        // Collectors.toMap rejects duplicate keys, two maps with the same "fieldid" throw
        // IllegalStateException, and so do two existing rows with the same field id (rows without
        // a field both map to "0").
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        Map<String, Map<String, Object>> dynamicFieldMap = dynamicFieldList.stream()
                .collect(Collectors.toMap(map -> map.get("fieldid").toString(), map -> map));
        DynamicObjectCollection entryColls = model.getEntryEntity("entryentity");
        Map<String, DynamicObject> existDyMap = entryColls.stream()
                .collect(Collectors.toMap(dy -> String.valueOf(dy.getLong("fieldid.id")), dy -> dy));

        // A stable sort on each field's old row index, where unknown ids get Integer.MAX_VALUE.
        // For example, existing rows [7,5] and returned ids [5,9,7] give [7,5,9]: new items go
        // last in their returned order.
        if (isSort) {
            // 按原有分录顺序排序，新增的排在最后
            Map<String, Integer> idToIndexMap = new HashMap<>(entryColls.size());
            for (int i = 0; i < entryColls.size(); i++) {
                idToIndexMap.put(entryColls.get(i).getString("fieldid.id"), i);
            }
            dynamicFieldList = dynamicFieldList.stream()
                    .sorted(Comparator.comparingInt(map -> {
                        String fieldId = map.get("fieldid").toString();
                        return idToIndexMap.getOrDefault(fieldId, Integer.MAX_VALUE);
                    }))
                    .collect(Collectors.toList());
        }

        // All rows are removed first, then the new rows are batch-created between beginInit and
        // endInit.
        model.deleteEntryData("entryentity");
        model.beginInit();
        TableValueSetter vs = new TableValueSetter();
        vs.addField("fielddisplayname");
        vs.addField("fieldid");
        vs.addField("fieldissyspreset");
        for (Map<String, Object> dynamicObjMap : dynamicFieldList) {
            // 优先使用原有分录的数据
            if (existDyMap.containsKey((String) dynamicObjMap.get("fieldid"))) {
                DynamicObject existDy = existDyMap.get((String) dynamicObjMap.get("fieldid"));
                vs.addRow(new Object[]{existDy.get("fielddisplayname"),
                        dynamicObjMap.get("fieldid"), existDy.get("fieldissyspreset")});
            } else {
                vs.addRow(new Object[]{dynamicObjMap.get("fielddisplayname"),
                        dynamicObjMap.get("fieldid"), dynamicObjMap.get("fieldissyspreset")});
            }
        }
        model.batchCreateNewEntryRow("entryentity", vs);
        model.endInit();

        // 重新设置分录主键：优先使用原有分录的主键，其次使用动态属性中的主键
        DynamicObjectCollection entryEntities = model.getEntryEntity("entryentity");
        for (DynamicObject entry : entryEntities) {
            String fieldId = entry.getString("fieldid.id");
            if (existDyMap.containsKey(fieldId)) {
                entry.set("id", existDyMap.get(fieldId).getString("id"));
            } else if (dynamicFieldMap.containsKey(fieldId)) {
                entry.set("id", dynamicFieldMap.get(fieldId).get("id"));
            }
        }

        getView().updateView("entryentity");

        // Collects the index and field id of each preset row. Those rows are locked in the grid,
        // and their ids are cached for presetFieldIdDeleted and the dialog. When no row is preset,
        // the cache entry is not written.
        List<String> presetFieldIdList = new ArrayList<String>(10);
        List<Integer> presetRowIndexs = new ArrayList<>(10);
        for (int i = 0; i < entryEntities.size(); i++) {
            boolean isPreset = entryEntities.get(i).getBoolean("fieldissyspreset");
            if (isPreset) {
                presetRowIndexs.add(i);
                presetFieldIdList.add(String.valueOf(entryEntities.get(i).getLong("fieldid.id")));
            }
        }
        if (!presetRowIndexs.isEmpty()) {
            int[] lockRowIndexs = new int[presetRowIndexs.size()];
            for (int i = 0; i < presetRowIndexs.size(); i++) {
                lockRowIndexs[i] = presetRowIndexs.get(i);
            }
            ((EntryGrid) this.getControl("entryentity")).setRowLock(true, lockRowIndexs);
        }

        if (WTCCollections.isNotEmpty(presetFieldIdList)) {
            getPageCache().put("presetFieldIdList", SerializationUtils.toJsonString(presetFieldIdList));
        }

    }

    /**
     * 选择基础属性引入到弹框
     */
    private void openBasePropertyRefDialog(String entityId) {
        // Opens "wtbd_sceneparamprop" as a modal with the same status as this form. It passes the
        // entity id, the current rows from getRefPropsList, and the cached preset ids as a JSON
        // string, which may be null. The close callback id matches the check in closedCallBack.
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("wtbd_sceneparamprop");
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        OperationStatus status = getView().getFormShowParameter().getStatus();
        fsp.setStatus(status);
        fsp.setCustomParam("entityId", entityId);
        List<Map<String, Object>> list = getRefPropsList();
        fsp.setCustomParam("value", list);
        fsp.setCustomParam("presetFieldIdList", getPageCache().get("presetFieldIdList"));
        fsp.setCaption(ResManager.loadKDString("\u53d6\u6570\u9879\u76ee", "RetrievalRuleParamPlugin_0", "wtc-wtbd-formplugin", new Object[0]));
        fsp.setCloseCallBack(new CloseCallBack(this, "wtbd_sceneparamprop"));
        this.getView().showForm(fsp);
    }

    /**
     * 获取已经引用的属性
     */
    private List<Map<String, Object>> getRefPropsList() {
        // Converts each row into a map with the keys "Name", "fName", "fDName", "type" and "id"
        // for the dialog. Each row is expected to carry a fieldid.
        DynamicObjectCollection entryColls = this.getModel().getEntryEntity("entryentity");
        List<Map<String, Object>> fieldList = Lists.newArrayListWithExpectedSize(entryColls.size());
        for (DynamicObject field : entryColls) {
            Map<String, Object> fMap = Maps.newHashMapWithExpectedSize(4);
            DynamicObject fieldidDy = field.getDynamicObject("fieldid");
            fMap.put("Name", fieldidDy.getString("numberx"));
            fMap.put("fName", fieldidDy.getString("name"));
            fMap.put("fDName", field.getString("fielddisplayname"));
            fMap.put("type", fieldidDy.getString("type"));
            // 把字段设置主键进行传输
            fMap.put("id", String.valueOf(fieldidDy.getLong("id")));
            fieldList.add(fMap);
        }
        return fieldList;
    }

    /**
     * "importfield" is cancelled with a tip when no input object is chosen. "deleteentry" runs its
     * checks in order and cancels at the first failure. When it passes, the rows are deleted here
     * rather than by the operation itself.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if (HRStringUtils.equals(operateKey, "importfield")) {
            DynamicObject dy = (DynamicObject) this.getModel().getValue("inputobject");
            if (dy == null) {
                this.getView().showTipNotification(RetrievalRuleKDString.firstSelectObj());
                args.setCancel(true);
            }
        } else if (HRStringUtils.equals(operateKey, "deleteentry")) {
            // 分录的选择索引集合
            int[] selectedRows = ((EntryGrid) this.getView().getControl("entryentity")).getSelectRows();
            // An empty selection shows a tip and cancels.
            if (selectedRows.length == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("\u8bf7\u9009\u62e9\u8981\u6267\u884c\u7684\u6570\u636e\u3002", "RetrievalRuleParamPlugin_2",
                        "wtc-wtbd-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }

            DynamicObjectCollection entryColls = this.getModel().getEntryEntity("entryentity");

            // Any preset row among the selected rows blocks the whole deletion.
            for (int selectedRow : selectedRows) {
                boolean isSysPreset = entryColls.get(selectedRow).getBoolean("fieldissyspreset");
                if (isSysPreset) {
                    this.getView().showTipNotification(ResManager.loadKDString("\u9884\u7f6e\u6570\u636e\u7981\u6b62\u5220\u9664\u3002"
                            , "RetrievalRuleParamPlugin_1", "wtc-wtbd-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
            }

            // 获取要删除的参数的 取数项目处理数据的key 判断是否被使用
            Map<String, String> paramKeyMap = getDeletedParamKeyMap(selectedRows);
            // Falls back to "0" when the parent passed no "ruleId"; the value is parsed as a long.
            String ruleId = (String) this.getView().getFormShowParameter().getCustomParams().getOrDefault("ruleId", "0");

            // Deletion is refused when the rule helper reports any of the keys from
            // getDeletedParamKeyMap as used.
            if (RetrievalRuleHelper.checkRetrievalItemUsedByCt(paramKeyMap, Long.parseLong(ruleId))) {
                getView().showErrorNotification(ResManager.loadKDString("\u53d6\u6570\u9879\u76ee\u5df2\u88ab\u4f7f\u7528\uff0c\u7981\u6b62\u5220\u9664",
                        "RetrievalRuleParamPlugin_4", "wtc-wtbd-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }


            // If any selected row has fieldid.way "2", the operation is cancelled and deletion
            // waits for the confirm; it then happens in confirmCallBack.
            for (int selectedRow : selectedRows) {
                String retrievalWay = entryColls.get(selectedRow).getString("fieldid.way");
                if (HRStringUtils.equals("2", retrievalWay)) {
                    this.getView().showConfirm(
                            ResManager.loadKDString("\u9009\u62e9\u7684\u6570\u636e\u4e2d\u5305\u542b\u81ea\u5b9a\u4e49\u53d6\u6570\u9879\u76ee\uff0c\u6b64\u7c7b\u9879\u76ee\u5220\u9664\u540e\u65e0\u6cd5\u518d\u6b21\u6dfb\u52a0\u3002\r\n\u8bf7\u786e\u8ba4\u662f\u5426\u8981\u5220\u9664\uff1f", "RetrievalRuleParamPlugin_6", "wtc-wtbd-formplugin", new Object[0]),
                            MessageBoxOptions.OKCancel,
                            new ConfirmCallBackListener("PAGE_CALL_BACK_FROM_CONFIRMDELETE", this));
                    args.setCancel(true);
                    return;
                }
            }
            // 删除选中的分录
            this.getView().getModel().deleteEntryRows("entryentity", selectedRows);
        }
    }

    /**
     * 获取要删除的参数的 取数项目处理数据的key
     */
    private Map<String, String> getDeletedParamKeyMap(int[] selectedRows) {
        // Builds one key per selected row in the form inputnumber[.belongobj number].field number,
        // adding ".id" for a "dynamicObject" field whose key does not already end in ".id". Each
        // key maps to the item's field id; rows with the same key overwrite one another.
        Map<String, String> paramKeyMap = new HashMap<>(selectedRows.length);
        DynamicObjectCollection entryColls = this.getModel().getEntryEntity("entryentity");
        for (int selectedRow : selectedRows) {
            String inputNumber = this.getModel().getDataEntity().getString("inputnumber");
            String belongObjNumber = entryColls.get(selectedRow).getString("fieldid.belongobj.number");
            String fieldNumber = entryColls.get(selectedRow).getString("fieldid.number");
            String fieldType = entryColls.get(selectedRow).getString("fieldid.type");
            StringBuilder paramKeyBuffer = new StringBuilder();
            paramKeyBuffer.append(inputNumber);
            if (HRStringUtils.isNotEmpty(belongObjNumber)) {
                paramKeyBuffer.append(".").append(belongObjNumber);
            }
            paramKeyBuffer.append(".").append(fieldNumber);
            // 当 entity类型字段最后不是以id结尾时 再补充 .id
            if (HRStringUtils.equals("dynamicObject", fieldType)
                    && !paramKeyBuffer.toString().endsWith(".id")) {
                // For example, inputnumber "emp", belongobj "org" and field "dept" of type
                // dynamicObject give "emp.org.dept.id". A field numbered "id" gives "emp.org.id"
                // with nothing appended.
                paramKeyBuffer.append(".id");
            }
            // 使用参数key作为键，取数项目id作为值
            paramKeyMap.put(paramKeyBuffer.toString(), entryColls.get(selectedRow).getString("fieldid.id"));
        }
        return paramKeyMap;
    }

    /**
     * 删除分录及修改项目分组确认框的回调
     */
    public void confirmCallBack(MessageBoxClosedEvent event) {
        // On Yes, a delete confirm removes the rows selected at callback time, and a group-change
        // confirm clears the rows through inputObjectChanged. Any other result for the
        // group-change confirm puts back the old input object.
        if (MessageBoxResult.Yes.equals(event.getResult())) {
            if ("PAGE_CALL_BACK_FROM_CONFIRMDELETE".equals(event.getCallBackId())) {
                int[] selectedRows = ((EntryGrid) this.getView().getControl("entryentity")).getSelectRows();
                this.getView().getModel().deleteEntryRows("entryentity", selectedRows);
            } else if ("PAGE_CALL_BACK_FROM_CONFIRMCHANGEGROUP".equals(event.getCallBackId())) {
                inputObjectChanged();
            }
        } else {
            if ("PAGE_CALL_BACK_FROM_CONFIRMCHANGEGROUP".equals(event.getCallBackId())) {
                // The old object id from the confirm's custom value is set between beginInit and
                // endInit, and the field is then refreshed on the view.
                this.getModel().beginInit();
                getModel().setValue("inputobject", event.getCustomVaule());
                this.getModel().endInit();
                this.getView().updateView("inputobject");
            }
        }
    }

}
