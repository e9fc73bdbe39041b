/*
 * Backs the edit form of a retrieval configuration: a source entity, a group type, a fetch mode
 * and an output mode, plus three entry grids for fetch fields, relation conditions and sort
 * fields. Field picks go through a field-tree dialog built from the source entity's metadata, and
 * condition values come from list F7s or a combo input form. Every popup returns through
 * closedCallBack or confirmCallBack, keyed by the callback id chosen when it opened. The page
 * cache carries state between these events: the field property map, the condition row being
 * edited, the F7 source entity and the per-row fetch item flags. Saving runs layered checks that a
 * confirm can skip by re-invoking save with marker options.
 */
package kd.wtc.wtbd.fromplugin.web.retrieval;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.ObjectConverter;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.query.QueryEntityParseHelper;
import kd.bos.designer.query.QueryEntityTreeBuildParameter;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.util.JSONUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbd.business.retrieval.DataReaderHelper;
import kd.wtc.wtbd.business.retrieval.RetrievalConfigHelper;
import kd.wtc.wtbd.business.retrieval.RetrievalUtil;
import kd.wtc.wtbd.business.retrieval.service.RetrievalMCConfig;
import kd.wtc.wtbd.common.constants.retrieval.WTCDataTypeEnum;
import kd.wtc.wtbd.common.constants.scenecfg.SceneCfgKDString;
import kd.wtc.wtbd.common.enums.retrieval.AffiliationParamsEnum;
import kd.wtc.wtbd.common.enums.retrieval.ConditionFieldTypeEnum;
import kd.wtc.wtbd.common.enums.retrieval.ConditionValueTypeEnum;
import kd.wtc.wtbd.common.enums.retrieval.FetchModeEnum;
import kd.wtc.wtbd.common.enums.retrieval.OutputModeEnum;
import kd.wtc.wtbd.common.enums.retrieval.PersonParamsEnum;
import kd.wtc.wtbd.common.enums.retrieval.RetrievalConditionEntryFieldEnum;
import kd.wtc.wtbd.common.enums.retrieval.RuleOperatorEnum;
import kd.wtc.wtbd.common.utils.WTCObjectUtils;
import kd.wtc.wtbd.common.vo.retrieval.RetrievalItemCheckResultVo;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCGrayscaleUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * @ClassName RetrievalConfigEdit
 * 取数设置插件
 */
public class RetrievalConfigEdit extends HRDataBaseEdit implements BeforeF7SelectListener {
    /**
     * Logs tree-building and property-map cache failures that are swallowed rather than shown to
     * the user.
     */
    private static final Log logger = LogFactory.getLog(RetrievalConfigEdit.class);

    /**
     * 初始化
     */
    @Override
    public void initialize() {
        super.initialize();
    }

    /**
     * 注册点击事件
     *
     * @param args 参数
     */
    @Override
    public void registerListener(EventObject args) {
        super.registerListener(args);
        // Clicks on these popup-style cells are handled in click(), which opens dialogs instead of
        // letting the user type into the cells directly.
        addClickListeners("comparevaluetype", "comparetype", "comparevaluetext", "fetchmode", "grouptype");
        addClickListeners("filterfieldname");
        // The form registers itself for both base-data fields so that beforeF7Select can narrow
        // their F7 lists before they open.
        BasedataEdit fetchSource = this.getView().getControl("fetchsource");
        fetchSource.addBeforeF7SelectListener(this);
        BasedataEdit fetchItem = this.getView().getControl("fetchitem");
        fetchItem.addBeforeF7SelectListener(this);
    }

    /**
     * 加载数据后
     *
     * @param args 参数
     */
    @Override
    public void afterLoadData(EventObject args) {
        super.afterLoadData(args);
    }

    /**
     * 操作后
     *
     * @param args 参数
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Dispatches on the key of the finished operation. Only the relation-entry delete and the
        // two fetch-field move operations need follow-up work here.
        String operateKey = args.getOperateKey();
        switch (operateKey) {
            // 删除时，去除关联实体索引
            case "deleterelationentry":
                // Once a relation row is deleted, a cached row index no longer points at the same
                // row, so it is dropped and the next field-tree result is treated as new rows.
                getPageCache().remove("conditionentryindex");
                break;
            // 上下移动变化时取数字段分录可编辑性检查
            case "movefieldentryup":
            case "movefieldentrydown":
                // Moving rows can change which row is first, and in multi-output mode only the
                // first row keeps an editable fetch item, so editability and the copied item are
                // recomputed.
                updateFieldEntryEnable();
                break;
            default:
                break;
        }
    }

    /**
     * 处理分组类别联动变化
     */
    private void groupTypeChange() {
        // Rebuilds the fetch mode combo for the current group type. The database option is always
        // offered, and the context option only when grouptype equals "1". For any other group
        // type, a fetch mode still set to context is reset to database so that the stored value
        // stays within the offered options.
        Map<String, LocaleString> comboItemLocaleMap = RetrievalUtil.getComboItemLocaleMap("wtbd_retrievalconfig", "fetchmode");
        String groupType = this.getModel().getDataEntity().getString("grouptype");
        List<ComboItem> comboItemList = new ArrayList(2);
        comboItemList.add(new ComboItem(comboItemLocaleMap.get(FetchModeEnum.DATABASE.getCode()), FetchModeEnum.DATABASE.getCode()));
        // Example: grouptype "1" yields two options, database and context; grouptype "2" yields
        // database alone.
        if (WTCStringUtils.equals(groupType, "1")) {
            comboItemList.add(new ComboItem(comboItemLocaleMap.get(FetchModeEnum.CONTEXT.getCode()), FetchModeEnum.CONTEXT.getCode()));
        } else {
            // This reset runs through setValue, so it fires propertyChanged for fetchmode like a
            // user edit would.
            String fetchMode = this.getModel().getDataEntity().getString("fetchmode");
            if (WTCStringUtils.equals(fetchMode, FetchModeEnum.CONTEXT.getCode())) {
                this.getModel().setValue("fetchmode", FetchModeEnum.DATABASE.getCode());
            }
        }

        ComboEdit comboEdit = this.getControl("fetchmode");
        comboEdit.setComboItems(comboItemList);
    }

    /**
     * 处理取数来源联动变化
     */
    private void fetchModeChange() {
        // Rebuilds the output mode combo from the fetch mode. The single-output option is always
        // present. Context mode drops the multi-output option, forces outputmode back to single if
        // it was multi, and hides the data sort panel. Any other mode offers both options and
        // shows the sort panel.
        Map<String, LocaleString> comboItemLocaleMap = RetrievalUtil.getComboItemLocaleMap("wtbd_retrievalconfig", "outputmode");
        String fetchMode = this.getModel().getDataEntity().getString("fetchmode");
        List<ComboItem> comboItemList = new ArrayList(2);
        comboItemList.add(new ComboItem(comboItemLocaleMap.get(OutputModeEnum.ONE.getCode()), OutputModeEnum.ONE.getCode()));
        // The equality check treats a null fetchmode as not context, so a new record gets both
        // output options and a visible sort panel.
        if (WTCStringUtils.equals(fetchMode, FetchModeEnum.CONTEXT.getCode())) {
            String outputMode = this.getModel().getDataEntity().getString("outputmode");
            if (WTCStringUtils.equals(outputMode, OutputModeEnum.MORE.getCode())) {
                this.getModel().setValue("outputmode", OutputModeEnum.ONE.getCode());
            }
            // Sorting is not offered when fetching from context, so the sort section is hidden
            // rather than validated.
            this.getView().setVisible(Boolean.FALSE, new String[]{"datasort"});
        } else {
            comboItemList.add(new ComboItem(comboItemLocaleMap.get(OutputModeEnum.MORE.getCode()), OutputModeEnum.MORE.getCode()));
            this.getView().setVisible(Boolean.TRUE, new String[]{"datasort"});
        }

        ComboEdit comboEdit = this.getControl("outputmode");
        comboEdit.setComboItems(comboItemList);
    }


    /**
     * 绑定数据后
     *
     * @param args 参数
     */
    @Override
    public void afterBindData(EventObject args) {
        //判断条件为空或不为空的关联信息行 不可编辑比较值相关字段
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("relationentry");
        // Re-applies the disabled state to relation rows whose condition is "is null" or "is not
        // null". Editability is view state, so it is not restored with the data and has to be set
        // again after each bind.
        this.updateConditionEntryEnable(entryEntity);

        //处理分组类别联动变化
        this.groupTypeChange();

        //处理取数来源联动变化
        this.fetchModeChange();

        // Called after groupTypeChange and fetchModeChange because those may rewrite fetchmode and
        // outputmode, and the fetch field editability depends on the final outputmode.
        this.updateFieldEntryEnable();

        // The combo adjustments above may call setValue. Clearing the changed flag keeps a freshly
        // opened record from looking edited.
        this.getModel().setDataChanged(false);
    }

    /**
     * 绑定数据前监听
     *
     * @param args 参数
     */
    @Override
    public void beforeBindData(EventObject args) {
        super.beforeBindData(args);
        // A system preset record opens read-only by switching the form to view status before
        // binding.
        boolean isSysPreSet = this.getModel().getDataEntity().getBoolean("issyspreset");//判断是否系统预制

        FormShowParameter form = this.getView().getFormShowParameter();
        if (isSysPreSet) {
            // The status is set on the show parameter before the data is bound.
            form.setStatus(OperationStatus.VIEW);
        }
        // Fills the display-only name and text columns of all three entries from stored codes
        // before the grid renders them.
        this.setConditionEntryData();
    }

    /**
     * 操作前监听
     *
     * @param args 参数
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Each add operation opens the field tree for its entry. Each delete operation only opens
        // a confirmation here; the rows are removed later in confirmCallBack when the user answers
        // Yes. Save runs the validations.
        FormOperate operate = (FormOperate) args.getSource();
        String opKey = operate.getOperateKey();

        switch (opKey) {
            case "addfetchfieldentry":
                this.openFieldTreeAddForm("fetchfieldentry");
                break;
            case "deletefetchfieldentry":
                this.validateDeleteEntry("fetchfieldentry", opKey);
                // The delete operation itself is left uncancelled; the actual deletion is done by
                // deleteEntry from the confirm callback.
                args.setCancel(Boolean.FALSE);
                break;
            case "addrelationentry":
                this.openFieldTreeAddForm("relationentry");
                break;
            case "deleterelationentry":
                this.validateDeleteEntry("relationentry", opKey);
                args.setCancel(Boolean.FALSE);
                break;
            case "adddatasortentry":
                this.openFieldTreeAddForm("fetchsortentry");
                break;
            case "deletedatasortentry":
                this.validateDeleteEntry("fetchsortentry", opKey);
                args.setCancel(Boolean.FALSE);
                break;
            case "save":
                // tryGetVariableValue only tests whether the option variable exists. Its value is
                // never read, so when the confirm callback re-invokes save with "save" set, the
                // fetch item checks are skipped entirely.
                if (!operate.getOption().tryGetVariableValue("save", new RefObject())) {
                    boolean checkFlag = this.checkFetchItemConfig("save");
                    if (checkFlag) {
                        args.setCancel(true);
                        break;
                    }
                }
                DynamicObjectCollection relationEntry = getModel().getEntryEntity("relationentry");

                IFormView view = this.getView();

                // The second gate works the same way with "checkEntryFlag": its presence skips the
                // must-input, deleted-or-changed and parameter checks. The first failing check
                // cancels the save and stops the others.
                if (!operate.getOption().tryGetVariableValue("checkEntryFlag", new RefObject())) {
                    // 必录项检查
                    boolean checkMustFlag = this.checkConditionEntry(relationEntry, view);
                    if (checkMustFlag) {
                        args.setCancel(true);
                        break;
                    }
                    // 校验取数配置被删和被改
                    boolean deleteFlag = this.checkFetchItemDeleteOrEdit();
                    if (deleteFlag) {
                        args.setCancel(true);
                        break;
                    }
                    // 校验人员参数及从属组织参数
                    boolean checkTypeFlag = this.checkConditionType(relationEntry);
                    if (checkTypeFlag) {
                        String msg = ResManager.loadKDString("当前取数配置的关联信息中未设置人员参数及日期参数，如果取数实体的数据量过大，可能造成取数失败，建议检查并优化。请确定是否继续保存？", "RetrievalConfigEdit_29", "wtc-wtbd-formplugin");
                        // The confirm is keyed "checkEntryFlag". A Yes answer re-runs save with
                        // both marker variables set, so no check runs a second time.
                        this.openChangeConfirm("", "checkEntryFlag", msg);
                        args.setCancel(true);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 校验取数配置被删和被改
     *
     * @return true:有问题    false:没问题
     */
    private boolean checkFetchItemDeleteOrEdit() {
        Map<String, Map<String, String>> propertyMap;
        try {
            // The cached map is dropped so that assemblePropertyMap rebuilds it from current
            // entity metadata, which lets renamed or removed fields be caught.
            getPageCache().remove("propertyMapStr");
            propertyMap = assemblePropertyMap();
        } catch (KDBizException e) {
            this.getView().showErrorNotification(e.getMessage());
            return true;
        }
        Map<String, String> propertyClassMap = propertyMap.get("nameMap");
        Map<String, String> propertyCodeMap = propertyMap.get("codeMap");

        // A missing nameMap means no property map could be built, so the save is blocked without a
        // message.
        if (propertyClassMap == null) {
            return true;
        }
        DynamicObject queryObj = getModel().getDataEntity().getDynamicObject("fetchsource");
        String entityName = queryObj.getString("id");
        //取数类别
        String groupType = this.getModel().getDataEntity().getString("grouptype");
        //结果输出方式
        String outputMode = this.getModel().getDataEntity().getString("outputmode");

        DynamicObjectCollection fieldEntry = this.getModel().getEntryEntity("fetchfieldentry");
        DynamicObjectCollection relationEntry = this.getModel().getEntryEntity("relationentry");
        DynamicObjectCollection sortEntry = this.getModel().getEntryEntity("fetchsortentry");

        // Collects fetch item ids from both entries so that one query can load them all. The lists
        // that follow hold 1-based row numbers for each kind of problem and are turned into
        // messages at the end.
        List<Long> itemIds = new ArrayList(10);
        //取数字段Entry取数项目删除校验 不存在校验
        List<Integer> fieldEntryDeleteList = new ArrayList(fieldEntry.size());
        List<Integer> fieldEntryFieldList = new ArrayList(fieldEntry.size());
        List<Integer> fieldEntryIdTypeList = new ArrayList(fieldEntry.size());
        List<Integer> fieldEntryUpdateList = new ArrayList(fieldEntry.size());
        //关联信息Entry取数项目删除校验 不存在校验
        List<Integer> relationEntryDeleteList = new ArrayList(relationEntry.size());
        List<Integer> relationEntryFieldList = new ArrayList(relationEntry.size());
        List<Integer> relationEntryIdTypeList = new ArrayList(relationEntry.size());
        List<Integer> relationEntryUpdateList = new ArrayList(relationEntry.size());
        //取数排序Entry 不存在校验
        List<Integer> sortEntryFieldList = new ArrayList(sortEntry.size());

        //取数字段校验
        for (int i = 0; i < fieldEntry.size(); i++) {
            DynamicObject param = fieldEntry.get(i);
            Long fetchItem = param.getLong("fetchitem.id");
            //取数项目未设置
            if (fetchItem == null || fetchItem == 0) {
                // Row numbers are 1-based to match the grid. Example: an empty fetch item on the
                // third row records 3.
                fieldEntryDeleteList.add(i + 1);
            } else {
                itemIds.add(fetchItem);
            }
        }
        //关联信息取数项目取值
        relationEntry.stream().forEach(relation -> {
            // Only relation rows whose value type is fetch-item store an item id in comparevalue;
            // other value types hold literal values that must not be looked up.
            if (WTCStringUtils.equals(ConditionValueTypeEnum.TYPE_FTITEM.getCode(), relation.getString("valuetype"))) {
                Long relationFetchItem = relation.getLong("comparevalue");
                if (relationFetchItem != null && relationFetchItem != 0) {
                    itemIds.add(relationFetchItem);
                }
            }
        });

        //获取取数项目
        Map<Long, DynamicObject> itemMap = new HashMap<>(itemIds.size());
        // The lookup is skipped when no ids were collected, and itemMap stays empty. The toMap
        // collector needs unique ids in the result, which holds as long as the query returns each
        // item once.
        if (WTCCollections.isNotEmpty(itemIds)) {
            DynamicObject[] dynamicObjects = RetrievalConfigHelper.selectRetrievalItemList(itemIds);
            itemMap = Arrays.stream(dynamicObjects).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy));
        }
        //修改校验
        for (int i = 0; i < fieldEntry.size(); i++) {
            DynamicObject param = fieldEntry.get(i);
            Long fetchItem = param.getLong("fetchitem.id");
            // A field code that is absent from nameMap means the field no longer exists on the
            // source entity.
            if (!propertyClassMap.containsKey(param.getString("field"))) {
                fieldEntryFieldList.add(i + 1);
            } else {
                // A field can still exist but be declared as an Id while its real type is text;
                // such rows are reported separately.
                if (isIdText(propertyCodeMap, entityName, param.getString("field"))) {
                    fieldEntryIdTypeList.add(i + 1);
                }
            }
            if (fetchItem != null && fetchItem != 0) {
                // An id that was collected but not returned by the query means the item has been
                // deleted. Such rows join the same list as rows that never had an item.
                if (!itemMap.containsKey(fetchItem)) {
                    fieldEntryDeleteList.add(i + 1);
                } else {
                    DynamicObject itemDynamicObject = itemMap.get(fetchItem);
                    //取数项目的来源为 数据库、类别类型为当前取数类别
                    if (!WTCStringUtils.equals("1", itemDynamicObject.getString("way")) ||
                            !WTCStringUtils.equals(groupType, itemDynamicObject.getString("parent.grouptype"))) {
                        fieldEntryUpdateList.add(i + 1);
                    }
                    // 取数项目类型与输出类型相匹配
                    else if (WTCStringUtils.equals(OutputModeEnum.ONE.getCode(), outputMode) && !RetrievalUtil.getItemTypeList(param.getString("datatype")).contains(itemDynamicObject.getString("type"))) {
                        fieldEntryUpdateList.add(i + 1);

                    } else if (WTCStringUtils.equals(OutputModeEnum.MORE.getCode(), outputMode) && !"array".equals(itemDynamicObject.getString("type"))) {
                        fieldEntryUpdateList.add(i + 1);
                    }
                }
            }
        }

        for (int i = 0; i < relationEntry.size(); i++) {
            DynamicObject param = relationEntry.get(i);
            if (!propertyClassMap.containsKey(param.getString("filterfield"))) {
                relationEntryFieldList.add(i + 1);
            } else {
                if (isIdText(propertyCodeMap, entityName, param.getString("filterfield"))) {
                    relationEntryIdTypeList.add(i + 1);
                }
            }
            // The same deleted-or-changed checks apply to relation rows that hold a fetch item.
            // Here the item's type must suit the filter field's data type, and the output mode
            // plays no part.
            if (WTCStringUtils.equals(ConditionValueTypeEnum.TYPE_FTITEM.getCode(), param.getString("valuetype"))) {
                Long fetchItem = param.getLong("comparevalue");
                if (fetchItem != null && fetchItem != 0) {
                    if (!itemMap.containsKey(fetchItem)) {
                        relationEntryDeleteList.add(i + 1);
                    } else {
                        DynamicObject itemDynamicObject = itemMap.get(fetchItem);
                        //取数项目的来源为 数据库、类别类型为当前取数类别
                        if (!WTCStringUtils.equals("1", itemDynamicObject.getString("way")) ||
                                !WTCStringUtils.equals(groupType, itemDynamicObject.getString("parent.grouptype"))) {
                            relationEntryUpdateList.add(i + 1);
                        }
                        // 取数项目类型与字段类型相匹配
                        else if (!RetrievalUtil.getItemTypeList(param.getString("filterdatatype")).contains(itemDynamicObject.getString("type"))) {
                            relationEntryUpdateList.add(i + 1);
                        }
                    }
                }
            }
        }

        // Sort rows are only checked for field existence; they reference no fetch items.
        for (int i = 0; i < sortEntry.size(); i++) {
            DynamicObject param = sortEntry.get(i);
            if (!propertyClassMap.containsKey(param.getString("sortfield"))) {
                sortEntryFieldList.add(i + 1);
            }
        }

        //组装提示信息
        StringBuilder content = new StringBuilder();
        if (WTCCollections.isNotEmpty(fieldEntryDeleteList)) {
            // Only this list is sorted, because it is filled by two loops. Example: an empty item
            // on row 3 is added first and a deleted item on row 1 later, giving [3, 1], which is
            // shown as [1, 3].
            Collections.sort(fieldEntryDeleteList);
            content.append(MessageFormat.format(ResManager.loadKDString("取数字段第{0}行取数项目为空或已删除，请检查取数配置。", "RetrievalConfigEdit_23", "wtc-wtbd-formplugin"), fieldEntryDeleteList.toString()));
            content.append("\r\n");
        }
        if (WTCCollections.isNotEmpty(fieldEntryUpdateList)) {
            content.append(MessageFormat.format(ResManager.loadKDString("取数字段第{0}行取数项目的取数来源/类别/类型已修改，请重新选择。", "RetrievalConfigEdit_25", "wtc-wtbd-formplugin"), fieldEntryUpdateList.toString()));
            content.append("\r\n");
        }
        if (WTCCollections.isNotEmpty(fieldEntryFieldList)) {
            content.append(MessageFormat.format(ResManager.loadKDString("取数字段第{0}行字段不存在或已调整，请检查取数配置。", "RetrievalConfigEdit_30", "wtc-wtbd-formplugin"), fieldEntryFieldList.toString()));
            content.append("\r\n");
        }
        if (WTCCollections.isNotEmpty(fieldEntryIdTypeList)) {
            content.append(MessageFormat.format(ResManager.loadKDString("取数字段第{0}行“字段”为主键类型，但实为字符串，不可使用，请删除。", "RetrievalConfigEdit_37", "wtc-wtbd-formplugin"), fieldEntryIdTypeList.toString()));
            content.append("\r\n");
        }

        if (WTCCollections.isNotEmpty(relationEntryDeleteList)) {
            content.append(MessageFormat.format(ResManager.loadKDString("关联信息第{0}行取数项目为空或已删除，请检查取数配置。", "RetrievalConfigEdit_24", "wtc-wtbd-formplugin"), relationEntryDeleteList.toString()));
            content.append("\r\n");
        }
        if (WTCCollections.isNotEmpty(relationEntryUpdateList)) {
            content.append(MessageFormat.format(ResManager.loadKDString("关联信息第{0}行取数项目的取数来源/类别/类型已修改，请重新选择。", "RetrievalConfigEdit_26", "wtc-wtbd-formplugin"), relationEntryUpdateList.toString()));
            content.append("\r\n");
        }
        if (WTCCollections.isNotEmpty(relationEntryFieldList)) {
            content.append(MessageFormat.format(ResManager.loadKDString("关联信息第{0}行字段不存在或已调整，请检查取数配置。", "RetrievalConfigEdit_31", "wtc-wtbd-formplugin"), relationEntryFieldList.toString()));
            content.append("\r\n");
        }
        if (WTCCollections.isNotEmpty(relationEntryIdTypeList)) {
            content.append(MessageFormat.format(ResManager.loadKDString("关联信息第{0}行“字段”为主键类型，但实为字符串，不可使用，请删除。", "RetrievalConfigEdit_38", "wtc-wtbd-formplugin"), relationEntryIdTypeList.toString()));
            content.append("\r\n");
        }
        if (WTCCollections.isNotEmpty(sortEntryFieldList)) {
            content.append(MessageFormat.format(ResManager.loadKDString("取数排序第{0}行字段不存在或已调整，请检查取数配置。", "RetrievalConfigEdit_32", "wtc-wtbd-formplugin"), sortEntryFieldList.toString()));
            content.append("\r\n");
        }

        // Every problem found is shown in one error notification, one line per problem kind, and
        // any message at all blocks the save.
        if (WTCStringUtils.isNotEmpty(content.toString())) {
            this.getView().showErrorNotification(content.toString());
            return true;
        } else {
            return false;
        }
    }

    /**
     * 点击事件监听
     *
     * @param evt 事件对象
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The relation grid's selection is read before the key is known, because the relation
        // cells use the first selected row as the row being edited.
        String key = ((Control) evt.getSource()).getKey().toLowerCase();
        EntryGrid entryGrid = this.getControl("relationentry");
        // selectedRows[0] is taken as the clicked row for the relation cells.
        int[] selectedRows = entryGrid.getEntryState().getSelectedRows();
        DynamicObjectCollection filterEntry = this.getModel().getEntryEntity("relationentry");
        String caption = "";
        if (WTCStringUtils.equals(key, "comparetype")) {
            caption = ResManager.loadKDString("判断条件", "RetrievalConfigEdit_18", "wtc-wtbd-formplugin");
        } else if (WTCStringUtils.equals(key, "comparevaluetype")) {
            caption = ResManager.loadKDString("比较值类型", "RetrievalConfigEdit_19", "wtc-wtbd-formplugin");
        } else if (WTCStringUtils.equals(key, "comparevaluetext")) {
            caption = ResManager.loadKDString("比较值", "RetrievalConfigEdit_20", "wtc-wtbd-formplugin");
        }
        switch (key) {
            // 关联信息字段——关联实体selection对象
            case "filterfieldname":
                // Caching the row index marks this tree opening as an edit of an existing row.
                // closedCallBack then adds no new relation rows and removes the key.
                this.getPageCache().put("conditionentryindex", String.valueOf(selectedRows[0]));
                this.openFieldTreeAddForm("relationentry");
                break;

            // 关联信息分录弹框——比较判断条件 & 比较值类型
            case "comparetype":
            case "comparevaluetype":
                DynamicObject row = filterEntry.get(selectedRows[0]);
                // checkConditionField enforces the fill order field, then condition, then value
                // type, then value, and shows a tip instead of opening the dialog when an earlier
                // step is empty.
                if (this.checkConditionField(row, key)) {
                    break;
                }
                this.openCompareTypeComboForm(caption, row, key, "", "");
                break;

            // 关联信息分录弹框——比较值
            case "comparevaluetext":
                row = filterEntry.get(selectedRows[0]);
                if (this.checkConditionField(row, key)) break;

                this.openCompareValueForm(caption, row, key);
                break;
            default:
                break;
        }
    }

    /**
     * 字段值改变监听
     *
     * @param args 参数
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // Only the first change in the change set is handled; its row index is used for the
        // row-level cases.
        String fieldKey = args.getProperty().getName();
        // 获取改变行数
        ChangeData data = WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0).isPresent() ? WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0).get() : null;
        if (data == null) {
            return;
        }
        int index = data.getRowIndex();

        DynamicObjectCollection fetchFieldEntry = this.getModel().getEntryEntity("fetchfieldentry");
        DynamicObjectCollection relationEntry = this.getModel().getEntryEntity("relationentry");
        DynamicObjectCollection sortEntry = this.getModel().getEntryEntity("fetchsortentry");

        // The confirm before clearing is only needed when at least one of the three entries has
        // rows. With all three empty, a source, group or mode change applies at once.
        boolean entriesEmpty = fetchFieldEntry.isEmpty() && relationEntry.isEmpty() && sortEntry.isEmpty();

        switch (fieldKey) {
            // 取数实体——删除关联如 取数字段、关联信息、取数排序 三条分录数据
            case "fetchsource":
                // fetchsource holds a base-data object, so its id becomes the confirm's custom
                // value; a No answer restores the source from that id.
                DynamicObject oldObjectType = (DynamicObject) data.getOldValue();
                if (oldObjectType != null && !entriesEmpty) {
                    String msg = ResManager.loadKDString("更改取数实体后，关联的“取数字段”、“关联信息”、“取数排序”将会被清空，是否继续？", "RetrievalConfigEdit_3", "wtc-wtbd-formplugin");
                    this.openChangeConfirm(oldObjectType.getString("id"), "fetchsource", msg);
                }
                break;
            // 取数类别——删除关联如 取数字段、关联信息、取数排序 三条分录数据
            case "grouptype":
                // Without an old value there is nothing to confirm: the change applies at once.
                String groupType = Objects.toString(data.getOldValue(), null);
                if (groupType != null && !entriesEmpty) {
                    String msg = ResManager.loadKDString("更改了“取数类别”，关联的“取数字段”、“关联信息”、“取数排序”将会被清空，是否继续？", "RetrievalConfigEdit_4", "wtc-wtbd-formplugin");
                    this.openChangeConfirm(groupType, "grouptype", msg);
                } else {
                    this.groupTypeChange();
                }
                break;
            case "fetchmode":
                String fetchMode = Objects.toString(data.getOldValue(), null);
                // Same pattern as grouptype. With a prior value and existing rows the confirm
                // decides whether the combos are refreshed; otherwise fetchModeChange runs
                // immediately.
                if (fetchMode != null && !entriesEmpty) {
                    String msg = ResManager.loadKDString("更改了“取数来源”，关联的“取数字段”、“关联信息”、“取数排序”将会被清空，是否继续？", "RetrievalConfigEdit_2", "wtc-wtbd-formplugin");
                    this.openChangeConfirm(fetchMode, "fetchmode", msg);
                } else {
                    this.fetchModeChange();
                }
                break;
            // 结果输出方式——存在取数字段时，弹框提示确认清空
            case "outputmode":
                // Without fetch field rows nothing needs clearing, and only the first-row
                // editability rule is reapplied for the new output mode.
                if (fetchFieldEntry.isEmpty()) {
                    this.updateFieldEntryEnable();
                    break;
                }
                // The old output mode is kept as text so that a No answer can write it back.
                String outputMode = String.valueOf(data.getOldValue());
                String msg = ResManager.loadKDString("更改了“结果输出方式”，关联的“取数字段”将会被清空，是否继续？", "RetrievalConfigEdit_27", "wtc-wtbd-formplugin");
                this.openChangeConfirm(outputMode, "outputmode", msg);
                break;
            // 修改比较值类型时，联动清空比较值
            case "comparevaluetype":
                // A new value type makes the old value meaningless, so both the visible text and
                // the stored value are cleared. Clearing the type also clears its hidden code
                // column.
                this.cleanEntryRowData(index, "comparevaluetext", "comparevalue");
                String compareValueType = (String) data.getNewValue();
                if (WTCStringUtils.isEmpty(compareValueType)) {
                    this.getModel().setValue("valuetype", null, index);
                }
                break;
            case "comparetype":
                String compareType = (String) data.getNewValue();
                // The comparetype column holds the operator's display name, while condition holds
                // its code; see the comparetype case in closedCallBack, which sets both. "Is null"
                // and "is not null" take no value, so the value columns are disabled and cleared.
                if (WTCStringUtils.equals(RuleOperatorEnum.IS_NULL.getName(), compareType)
                        || WTCStringUtils.equals(RuleOperatorEnum.IS_NOT_NULL.getName(), compareType)) {
                    this.getView().setEnable(Boolean.FALSE, index, new String[]{"comparevaluetype", "valuetype", "comparevaluetext", "comparevalue"});
                    this.cleanEntryRowData(index, "comparevaluetype", "valuetype", "comparevaluetext", "comparevalue");
                } else {
                    this.getView().setEnable(Boolean.TRUE, index, new String[]{"comparevaluetype", "valuetype", "comparevaluetext", "comparevalue"});
                }
                if (WTCStringUtils.isEmpty(compareType)) {
                    this.getModel().setValue("condition", null, index);
                }
                this.updateField(index, "condition", "comparevaluetype", "valuetype", "comparevaluetext", "comparevalue");
                break;

            // 取数项目变化，需要重置其他分录的取数项目字段可编辑性
            case "fetchitem":
                // Writes the new item back through setFetchItemDataStatus, which alternates a
                // per-row page cache flag.
                this.setFetchItemDataStatus(data, "fetchitem");
                // Only a change on the first row matters in multi-output mode, because the other
                // rows copy the first row's item.
                if (index == 0) {
                    this.updateFieldEntryEnable();
                }
                break;
            case "filterfieldname":
                //修改字段时，对应联动将字段、字段类型、判断条件、比较值类型、比较值清空
                this.cleanEntryRowData(index, "filterfield", "filterdatatype", "comparetype",
                        "condition", "comparevaluetype", "valuetype",
                        "comparevaluetext", "comparevalue");
                break;
            case "comparevaluetext":
                Object newValue = data.getNewValue();
                // A cleared text (null or "") clears the hidden value too.
                if (WTCStringUtils.isEmpty((String) newValue)) {
                    this.getModel().setValue("comparevalue", null, index);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 弹窗回调
     *
     * @param messageBoxClosedEvent 参数
     */
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Each confirm opened by this form returns here with the callback id it was opened with;
        // the custom value carries the value to restore on No.
        String callBackId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        // getCustomVaule is the framework's spelling; it returns the oldValue passed to
        // showConfirm in openChangeConfirm.
        String oldValue = messageBoxClosedEvent.getCustomVaule();

        switch (callBackId) {
            case "fetchsource":
                if (MessageBoxResult.Yes.equals(result)) {
                    this.getModel().deleteEntryData("fetchfieldentry");
                    this.getModel().deleteEntryData("relationentry");
                    this.getModel().deleteEntryData("fetchsortentry");
                } else {
                    // On No, the old value is written back between beginInit and endInit and the
                    // control is refreshed explicitly, so the field shows the value it had before
                    // the change.
                    this.getModel().beginInit();
                    this.getModel().setValue("fetchsource", oldValue);
                    this.getModel().endInit();
                    this.getView().updateView("fetchsource");
                }
                break;
            case "grouptype":
                if (MessageBoxResult.Yes.equals(result)) {
                    this.getModel().deleteEntryData("fetchfieldentry");
                    this.getModel().deleteEntryData("relationentry");
                    this.getModel().deleteEntryData("fetchsortentry");
                    // The combo options are rebuilt only after the entries are cleared, because
                    // the change was accepted.
                    this.groupTypeChange();
                } else {
                    this.getModel().beginInit();
                    this.getModel().setValue("grouptype", oldValue);
                    this.getModel().endInit();
                    this.getView().updateView("grouptype");
                }
                break;
            case "fetchmode":
                if (MessageBoxResult.Yes.equals(result)) {
                    this.getModel().deleteEntryData("fetchfieldentry");
                    this.getModel().deleteEntryData("relationentry");
                    this.getModel().deleteEntryData("fetchsortentry");
                    this.fetchModeChange();
                } else {
                    this.getModel().beginInit();
                    this.getModel().setValue("fetchmode", oldValue);
                    this.getModel().endInit();
                    this.getView().updateView("fetchmode");
                }
                break;
            case "outputmode":
                if (MessageBoxResult.Yes.equals(result)) {
                    this.getModel().deleteEntryData("fetchfieldentry");
                    // Clearing fetch fields on an output mode change leaves nothing to copy, but
                    // editability is recomputed for any rows added later.
                    updateFieldEntryEnable();
                } else {
                    this.getModel().beginInit();
                    this.getModel().setValue("outputmode", oldValue);
                    this.getModel().endInit();
                    this.getView().updateView("outputmode");
                }
                break;
            case "deletefetchfieldentry":
                if (MessageBoxResult.Yes.equals(result)) {
                    this.deleteEntry("fetchfieldentry");
                    updateFieldEntryEnable();
                }
                break;
            case "deleterelationentry":
                if (MessageBoxResult.Yes.equals(result)) {
                    this.deleteEntry("relationentry");
                }
                break;
            case "deletedatasortentry":
                if (MessageBoxResult.Yes.equals(result)) {
                    this.deleteEntry("fetchsortentry");
                }
                break;
            case "fetch_too_many_notify":
            case "checkEntryFlag":
                if (MessageBoxResult.Yes.equals(result)) {
                    // Re-runs save with both marker variables present. beforeDoOperation tests
                    // only their presence, so the "false" values do not matter; both check blocks
                    // are skipped.
                    OperateOption operateOption = OperateOption.create();
                    operateOption.setVariableValue("save", "false");
                    operateOption.setVariableValue("checkEntryFlag", "false");
                    this.getView().invokeOperation("save", operateOption);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 打开form回调
     *
     * @param closedCallBackEvent event
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();

        // A dialog closed without data ends any pending row edit, so a later field-tree result is
        // not mistaken for that edit.
        if (ObjectUtils.isEmpty(returnData)) {
            this.getPageCache().remove("conditionentryindex");
            return;
        }

        EntryGrid entryGrid = this.getControl("relationentry");
        int[] selectedRows = entryGrid.getEntryState().getSelectedRows();
        // Relation dialogs write into the first selected relation row, or into row 0 when nothing
        // is selected.
        int index = 0;
        if (selectedRows.length > 0) {
            index = selectedRows[0];
        }

        DynamicObjectCollection conditionEntry = this.getModel().getEntryEntity("relationentry");
        // f7source was cached by openCompareValueForm when it opened a fixed-value list on an
        // entity; the callback id equals that entity id.
        String f7Source = this.getPageCache().get("f7source");
        // 关联信息分录弹框——比较值 赋值
        if (WTCStringUtils.equals(actionId, f7Source)) {
            ListSelectedRowCollection selected = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            if (WTCCollections.isEmpty(selected)) {
                return;
            }
            // Selected primary keys are joined with ';'. Example: keys 101 and 102 give "101;102",
            // which is written both as display text and as stored value. openSourceFieldF7 later
            // splits it to preselect the rows.
            StringBuilder valueSb = new StringBuilder();
            for (ListSelectedRow rowData : selected) {
                if (valueSb.length() > 0) {
                    valueSb.append(';');
                }
                valueSb.append(rowData.getPrimaryKeyValue());
            }

            this.getModel().setValue("comparevaluetext", valueSb.toString(), index);
            this.getModel().setValue("comparevalue", valueSb.toString(), index);
        }

        // The switch runs even after the f7source branch above; an entity id that matches none of
        // the cases falls through to default.
        switch (actionId) {
            case "fetchitem":
                ListSelectedRowCollection selected = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
                int entryIndex = this.getModel().getEntryCurrentRowIndex("fetchfieldentry");
                // The first selected row's primary key becomes the item id, or 0 when nothing was
                // selected; ObjectConverter turns the key into a Long.
                long fetchItem = (Long) ObjectConverter.convert(WTCCollectionIndexUtil.getEleFromList(selected, 0).isPresent() ? WTCCollectionIndexUtil.getEleFromList(selected, 0).get().getPrimaryKeyValue() : 0L, Long.class, true);
                this.getModel().beginInit();
                this.getModel().setValue("fetchitem", fetchItem, entryIndex);
                this.getModel().endInit();
                this.getView().updateView("fetchitem", entryIndex);
                this.getView().updateView("fetchitemttype", entryIndex);
                // Refreshed after the write so that, in multi-output mode, a new first-row item is
                // copied to the other rows.
                this.updateFieldEntryEnable();
                break;
            case "fetchfieldentry":
                setQueryFields((String) returnData, "fetchfieldentry", true);
                this.updateFieldEntryEnable();
                break;
            case "relationentry":
                // When a row index was cached by a click on filterfieldname, the tree result adds
                // no rows; the index is removed either way.
                String rowIndex = this.getPageCache().get("conditionentryindex");
                if (WTCStringUtils.isEmpty(rowIndex)) {
                    setQueryFields((String) returnData, "relationentry", false);
                }
                this.getPageCache().remove("conditionentryindex");
                break;
            case "fetchsortentry":
                setQueryFields((String) returnData, "fetchsortentry", true);
                break;
            // 关联信息分录弹框——取数项目ID 赋值
            case "wtbd_scenefieldcfg":
                ListSelectedRowCollection fetchItemFilter = (ListSelectedRowCollection) returnData;
                if (CollectionUtils.isEmpty(fetchItemFilter)) {
                    return;
                }
                // Stores the item id as the value and the item's name as the visible text, so the
                // row shows a name but saves an id.
                Long itemId = (Long) (WTCCollectionIndexUtil.getEleFromList(fetchItemFilter, 0).isPresent() ? WTCCollectionIndexUtil.getEleFromList(fetchItemFilter, 0).get().getPrimaryKeyValue() : Long.valueOf(0L));
                this.getModel().setValue("comparevaluetext", WTCCollectionIndexUtil.getEleFromList(fetchItemFilter, 0).isPresent() ? WTCCollectionIndexUtil.getEleFromList(fetchItemFilter, 0).get().getName() : null, index);
                this.getModel().setValue("comparevalue", itemId, index);
                this.getView().updateView("comparevaluetext", index);
                this.getView().updateView("comparevalue", index);
                break;
            // 关联信息分录弹框——比较判断类型 & 比较值类型
            case "comparetype":
            case "comparevaluetype":
                // The combo input form returns a map whose "value" entry holds the chosen code; an
                // empty value clears the pair of display and code columns.
                Map<String, String> data = (Map) returnData;
                String value = data.get("value");
                if (WTCStringUtils.equals(actionId, "comparetype")) {
                    if (WTCStringUtils.isEmpty(value)) {
                        this.getModel().setValue("comparetype", null, index);
                        this.getModel().setValue("condition", null, index);
                        this.getModel().setValue("comparevaluetype", null, index);
                        this.getModel().setValue("valuetype", null, index);
                        break;
                    } else {
                        // The operator code maps to an enum; its name goes into the display column
                        // and its value into condition. An unknown code leaves the row unchanged.
                        RuleOperatorEnum opEnum = RuleOperatorEnum.getEnum(value);
                        if (opEnum != null) {
                            this.getModel().setValue("comparetype", opEnum.getName(), index);
                            this.getModel().setValue("condition", opEnum.getValue(), index);
                        }
                    }
                } else if (WTCStringUtils.equals(actionId, "comparevaluetype")) {
                    if (WTCStringUtils.isEmpty(value)) {
                        this.getModel().setValue("comparevaluetype", null, index);
                        this.getModel().setValue("valuetype", null, index);
                        break;
                    } else {
                        ConditionValueTypeEnum valueTypeEnum = ConditionValueTypeEnum.getEnumByCode(value);
                        if (valueTypeEnum != null) {
                            this.getModel().setValue("comparevaluetype", valueTypeEnum.getDesc(), index);
                            this.getModel().setValue("valuetype", valueTypeEnum.getCode(), index);
                        }
                    }
                }

                // After either a condition or a value type is chosen, the row is checked again so
                // that a value type or value no longer allowed by the new condition is cleared.
                this.checkEntryCompareValueType(index, conditionEntry);
                break;
            // 关联信息分录弹框——比较值
            case "person":
            case "affiliation":
            case "enum":
            case "comparevaluetext":
                Map<String, String> map = (Map) returnData;
                // The value dialogs return a name and a value. When the name is empty, the raw
                // value is shown as text.
                if (map != null && map.size() > 0) {
                    String name = map.get("name");
                    String compareValue = map.get("value");
                    this.getModel().setValue("comparevaluetext", WTCStringUtils.isEmpty(name) ? compareValue : name, index);
                    this.getModel().setValue("comparevalue", compareValue, index);
                }
                break;
            default:
                break;
        }
    }

    /**
     * F7选择前监听
     *
     * @param event 事件对象
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        // Narrows the F7 lists before they open, each by its own filter method.
        String key = event.getProperty().getName();
        switch (key) {
            case "fetchitem":
                this.setFetchItemSubjectVF7Filter(event);
                break;
            case "fetchsource":
                this.setFetchSourcesF7Filter(event);
                break;
            default:
                break;
        }
    }

    /**
     * 比较值类型与比较值检查，不匹配时清空
     *
     * @param index          index
     * @param conditionEntry 关联信息分录集合
     */
    private void checkEntryCompareValueType(int index, DynamicObjectCollection conditionEntry) {
        // Reads the row after the dialog's values were written, so the check sees the newly chosen
        // condition and value type.
        DynamicObject entryObj = conditionEntry.get(index);
        String valueType = entryObj.getString("valuetype");
        String fieldType = entryObj.getString("filterdatatype");
        String compareTypeValue = entryObj.getString("condition");
        String compareValue = entryObj.getString("comparevalue");
        // 比较值类型校验
        boolean checkFlag = this.checkHasSameCompareValueType(compareTypeValue, valueType, fieldType);
        // A value type outside the allowed set clears the value type and the value together,
        // because the value was entered for that type.
        if (!checkFlag) {
            this.cleanEntryRowData(index, "comparevaluetype", "valuetype", "comparevaluetext", "comparevalue");
        }

        // Equal and not-equal take a single value, so a multi-value "a;b" left over from an
        // earlier "in" is cleared. A row without a value has nothing to clear.
        boolean checkMultiData = (WTCStringUtils.equals(RuleOperatorEnum.EQUAL.getValue(), compareTypeValue)
                || WTCStringUtils.equals(RuleOperatorEnum.NOT_EQUAL.getValue(), compareTypeValue))
                && WTCStringUtils.isNotEmpty(compareValue) && compareValue.contains(";");

        if (checkMultiData) {
            this.cleanEntryRowData(index, "comparevaluetext", "comparevalue");
        }
    }

    private boolean checkHasSameCompareValueType(String compareType, String valueType, String fieldType) {

        // The allowed value types are the intersection of those permitted by the condition code
        // and those permitted by the field's data type.
        List<ConditionValueTypeEnum> conditionValueTypeList = ConditionFieldTypeEnum.getValueTypeByCondition(compareType);
        List<ConditionValueTypeEnum> fieldValueTypeList = ConditionFieldTypeEnum.getValueTypeByFieldType(fieldType);
        if (WTCCollections.isEmpty(conditionValueTypeList) || WTCCollections.isEmpty(fieldValueTypeList)) {
            return false;
        } else {
            // Example: if the condition allows fixed and fetch-item values and the field type
            // allows fixed and person values, only fixed remains, and a row with value type
            // fetch-item fails.
            List<ConditionValueTypeEnum> tempList = conditionValueTypeList.stream().filter(candidate -> fieldValueTypeList.contains(candidate)).collect(Collectors.toList());
            if (WTCCollections.isEmpty(tempList)) {
                return false;
            }
            // Any match in the intersection passes; an empty valueType never matches, so a row
            // without a value type also fails.
            for (ConditionValueTypeEnum single : tempList) {
                if (WTCStringUtils.equals(single.getCode(), valueType)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 检查条件字段是否录入
     *
     * @param row 行对象
     * @param key key
     * @return 检查结果
     */
    private boolean checkConditionField(DynamicObject row, String key) {
        // Reads the three display columns that mark how far the row has been filled in.
        String field = row.getString("filterfieldname");
        String compareType = row.getString("comparetype");
        String compareValueType = row.getString("comparevaluetype");
        // Each key checks only its immediate prerequisite, and a tip explains which step is
        // missing.
        if (WTCStringUtils.equals(key, "comparetype") && WTCStringUtils.isEmpty(field)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择条件字段。", "RetrievalConfigEdit_16", "wtc-wtbd-formplugin"));
            return true;
        } else if (WTCStringUtils.equals(key, "comparevaluetype") && WTCStringUtils.isEmpty(compareType)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择判断条件。", "RetrievalConfigEdit_21", "wtc-wtbd-formplugin"));
            return true;
        } else if (WTCStringUtils.equals(key, "comparevaluetext") && WTCStringUtils.isEmpty(compareValueType)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择比较值类型。", "RetrievalConfigEdit_22", "wtc-wtbd-formplugin"));
            return true;
        }
        return false;
    }

    /**
     * 分录字段更新
     *
     * @param index  分录行索引
     * @param fields 字段集合
     */
    private void updateField(int index, String... fields) {
        // Refreshes each listed cell of one row from the model without changing any values.
        this.getModel().beginInit();
        for (String field : fields) {
            this.getView().updateView(field, index);
        }
        getModel().endInit();
    }

    /**
     * 清空分录行数据
     *
     * @param index  分录行索引
     * @param fields 字段
     */
    private void cleanEntryRowData(int index, String... fields) {
        // Sets each field to null and refreshes the cell, all between beginInit and endInit.
        this.getModel().beginInit();
        for (String field : fields) {
            this.getModel().setValue(field, null, index);
            this.getView().updateView(field, index);
        }
        this.getModel().endInit();
    }

    /**
     * 打开比较值录入弹框
     *
     * @param caption 标题
     * @param row     行对象
     * @param key     父级key
     */
    private void openCompareValueForm(String caption, DynamicObject row, String key) {
        // The dialog opened depends on the filter field's data type and the row's value type code.
        // Combinations not matched below open nothing.
        String fieldType = row.getString("filterdatatype");
        String compareValueType = row.getString("valuetype");
        String fetchSource = getModel().getDataEntity().getDynamicObject("fetchsource").getString("id");
        String fieldCode = row.getString("filterfield");
        String selectedData = row.getString("comparevalue");
        String compareType = row.getString("condition");
        Map<String, Map<String, String>> propertyMap = assemblePropertyMap();
        // sourceMap gives, for each field code, the entity its values come from; it is used for
        // fixed-value lists on Id fields.
        Map<String, String> sourceMap = propertyMap.get("sourceMap");

        //判断条件——对照规则
        boolean isMultiSelect = ConditionFieldTypeEnum.getMultiSelectByCompareType(compareType);
        // A switch on a String throws NullPointerException for a null value, so the row must have
        // a filter data type before this runs.
        switch (fieldType) {
            // 基础资料
            case "Id":
                // 选择人员
                if (WTCStringUtils.equals(ConditionValueTypeEnum.TYPE_PERSON.getCode(), compareValueType)) {
                    this.openCompareTypeComboForm(caption, row, "person", fetchSource, fieldCode);
                } // 选取数项目
                else if (WTCStringUtils.equals(ConditionValueTypeEnum.TYPE_FTITEM.getCode(), compareValueType)) {
                    openSourceFieldF7("wtbd_scenefieldcfg", fieldType, isMultiSelect, selectedData);
                } else if (WTCStringUtils.equals(ConditionValueTypeEnum.TYPE_FIXED.getCode(), compareValueType)) {
                    String f7Source;
                    // The source entity's own id and boid fields list records of the source entity
                    // itself; any other Id field lists the entity it refers to.
                    if (WTCStringUtils.equals("id", fieldCode) || WTCStringUtils.equals("boid", fieldCode)) {
                        f7Source = fetchSource;
                    } else {
                        f7Source = sourceMap.get(fieldCode);
                    }

                    // A query entity is swapped for its underlying entity name, so the list opens
                    // on a real entity.
                    MainEntityType mainEntity = RetrievalUtil.getDataEntityType(f7Source);
                    if (mainEntity instanceof QueryEntityType) {
                        f7Source = ((QueryEntityType) mainEntity).getEntityName();
                    }
                    if (WTCStringUtils.isNotEmpty(f7Source)) {
                        // The entity id is cached so that closedCallBack can recognise this list's
                        // callback, whose id is the entity id.
                        this.getPageCache().put("f7source", f7Source);
                        openSourceFieldF7(f7Source, fieldType, isMultiSelect, selectedData);
                    }
                }
                break;
            case "Enum":
                // 固定值
                if (WTCStringUtils.equals(ConditionValueTypeEnum.TYPE_FIXED.getCode(), compareValueType)) {
                    this.openCompareTypeComboForm(caption, row, key, fetchSource, fieldCode);
                }
                break;
            case "BigDecimal":
            case "Date":
            case "String":
                // 固定值
                if (WTCStringUtils.equals(ConditionValueTypeEnum.TYPE_FIXED.getCode(), compareValueType)) {
                    this.openCompareTypeComboForm(caption, row, key, fetchSource, fieldCode);
                } // 选取数项目
                else if (WTCStringUtils.equals(ConditionValueTypeEnum.TYPE_FTITEM.getCode(), compareValueType)) {
                    openSourceFieldF7("wtbd_scenefieldcfg", fieldType, isMultiSelect, selectedData);
                } // 选取从属组织
                else if (WTCStringUtils.equals(ConditionValueTypeEnum.TYPE_AFFILIATION.getCode(), compareValueType)) {
                    openCompareTypeComboForm(caption, row, "affiliation", fetchSource, fieldCode);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 取数实体字段F7
     *
     * @param entity          实体
     * @param fieldType       字段类型
     * @param isMultiSelect   是否支持多选
     * @param selectedData    已选数据
     */
    private void openSourceFieldF7(String entity, String fieldType, boolean isMultiSelect, String selectedData) {
        // Builds a list F7 on the given entity, single or multi select, with the data permission
        // filter from HRAuthService when one exists.
        List<QFilter> filterList = new ArrayList<>(1);
        ListShowParameter showParameter = ShowFormHelper.createShowListForm(entity, isMultiSelect, 2);

        // The permission filter is added before any entity-specific filters.
        Optional<QFilter> dataFilterOpl = HRAuthService.getInstance().getF7PermQFilterByDataRule(entity);
        dataFilterOpl.ifPresent(qFilter -> showParameter.getListFilterParameter().getQFilters().add(qFilter));

        if (WTCStringUtils.equals(entity, "wtbd_scenefieldcfg")) {
            ListFilterParameter listFilterParameter = showParameter.getListFilterParameter();
            List<QFilter> qFilters = listFilterParameter.getQFilters();
            // Fetch items are limited to types compatible with the field's data type, as given by
            // RetrievalUtil.getItemTypeList.
            qFilters.add(new QFilter("type", "in", RetrievalUtil.getItemTypeList(fieldType)));
            // 取数项目已提交
            qFilters.add(new QFilter("status", "=", "C"));
            // 取数项目已启用
            qFilters.add(new QFilter("enable", "=", "1"));
            if (WTCStringUtils.equals(entity, "wtbd_scenefieldcfg")) {
                // 当前取数配置已添加取数项目，排除已经选择的取数项目
                DynamicObjectCollection filterEntry = this.getModel().getEntryEntity("fetchfieldentry");
                if (!WTCCollections.isEmpty(filterEntry)) {
                    // Items already used in fetch field rows are excluded from the list.
                    List<Long> fetchItemIdList = filterEntry.stream().map(single -> single.getLong("fetchitem.id")).collect(Collectors.toList());
                    if (!WTCCollections.isEmpty(fetchItemIdList)) {
                        qFilters.add(new QFilter("id", "not in", fetchItemIdList));
                    }
                }
            }
            // 分组类别
            String groupType = this.getModel().getDataEntity().getString("grouptype");
            qFilters.add(new QFilter("parent.grouptype", "=", groupType));
            // Besides the type filter, the list keeps items of the current group type and leaves
            // out items whose way is "2" or "3", items outside category "1" and the configured
            // hidden item ids.
            qFilters.add(new QFilter("way", "not in", Arrays.asList("2", "3")));
            // 是否默认取数项目 否
            qFilters.add(new QFilter("category", "in", Lists.newArrayList("1")));

            // 隐藏取数项目
            qFilters.add(new QFilter("id", "not in", RetrievalMCConfig.defaultConfig().getHiddenRetrievalItemIds()));

            qFilters.addAll(filterList);
            // The list is shown in the bos_listf7 form with a fixed caption.
            showParameter.setFormId("bos_listf7");
            showParameter.setCaption(ResManager.loadKDString("取数项目", "RetrievalRuleParamPlugin_0", "wtc-wtbd-formplugin"));
        } else if (WTCStringUtils.equals(entity, "haos_adminorghr")) {
            showParameter.getListFilterParameter().getQFilters().add(new QFilter("iscurrentversion", "=", true));
        }
        // Earlier values stored as "a;b" are preselected by splitting on ';'.
        if (WTCStringUtils.isNotEmpty(selectedData)) {
            String[] ids = selectedData.split(";");
            showParameter.setSelectedRows(ids);
        }
        // The entity id doubles as the callback action id, which is how closedCallBack tells the
        // wtbd_scenefieldcfg case from an f7source list.
        CloseCallBack closeCallBack = new CloseCallBack(this, entity);
        showParameter.setCloseCallBack(closeCallBack);

        this.getView().showForm(showParameter);
    }

    /**
     * 下拉框录入框
     *
     * @param caption 标题
     * @param row     行字段
     * @param key     父级key
     * @param fetchSource 取数实体
     * @param fieldCode 字段
     */
    private void openCompareTypeComboForm(String caption, DynamicObject row, String key, String fetchSource, String fieldCode) {
        // Passes the row's type, condition, current value and value type to the
        // wtbs_combovalueinput form, which presents choices based on them.
        String fieldType = row.getString("filterdatatype");
        String compareType = row.getString("condition");
        String compareValue = row.getString("comparevalue");
        String compareValueType = row.getString("valuetype");

        // The form opens modally; its callback id is the given key, which selects the matching
        // case in closedCallBack.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setCaption(caption);
        showParameter.setFormId("wtbs_combovalueinput");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);

        showParameter.setCustomParam("fieldType", fieldType);
        showParameter.setCustomParam("field", key);
        showParameter.setCustomParam("compareType", compareType);
        showParameter.setCustomParam("fetchSource", fetchSource);
        showParameter.setCustomParam("fieldCode", fieldCode);
        showParameter.setCustomParam("compareValue", compareValue);
        showParameter.setCustomParam("compareValueType", compareValueType);
        CloseCallBack closeCallBack = new CloseCallBack(this, key);
        showParameter.setCloseCallBack(closeCallBack);

        this.getView().showForm(showParameter);
    }

    /**
     * 取数项目取值类型弹框过滤
     **/
    private void setFetchItemSubjectVF7Filter(BeforeF7SelectEvent event) {
        //取数字段行数据，关联信息行数据
        DynamicObjectCollection fieldEntry = this.getModel().getEntryEntity("fetchfieldentry");
        DynamicObjectCollection relationEntry = this.getModel().getEntryEntity("relationentry");
        // Collects distinct item ids already used by fetch field rows and by fetch-item relation
        // rows, so the F7 offers only unused items.
        List<Long> list = new ArrayList(10);
        fieldEntry.stream().forEach(param -> {
            Long fetchItem = param.getLong("fetchitem.id");
            //已选取数项目排除
            if (fetchItem != null && fetchItem != 0) {
                if (!list.contains(fetchItem)) {
                    list.add(fetchItem);
                }
            }
        });
        // Relation rows count only when their value type is fetch-item, because only then does
        // comparevalue hold an item id.
        relationEntry.stream().forEach(param -> {
            if (WTCStringUtils.equals(ConditionValueTypeEnum.TYPE_FTITEM.getCode(), param.getString("valuetype"))) {
                Long fetchItem = param.getLong("comparevalue");
                //已选取数项目排除
                if (fetchItem != null && fetchItem != 0) {
                    if (!list.contains(fetchItem)) {
                        list.add(fetchItem);
                    }
                }
            }
        });

        // The focused fetch field row decides the type filter and which item stays selectable.
        IClientViewProxy proxy = (IClientViewProxy) this.getView().getService(IClientViewProxy.class);
        int focusRow = proxy.getEntryState("fetchfieldentry").getFocusRow();
        ListShowParameter listParameter = (ListShowParameter) event.getFormShowParameter();
        // The filter built here goes into the event's custom filters rather than replacing the
        // list's own.
        QFilter qFilter = this.setFetchItemFilter(focusRow, list, listParameter);
        event.getCustomQFilters().add(qFilter);
        listParameter.setFormId("bos_listf7");
        listParameter.setCaption(ResManager.loadKDString("取数项目", "RetrievalRuleParamPlugin_0", "wtc-wtbd-formplugin"));
        // The callback id "fetchitem" routes the selection to closedCallBack's fetchitem case,
        // which writes it into the current fetch field row.
        listParameter.setCloseCallBack(new CloseCallBack(this, "fetchitem"));
    }

    /**
     * 取数实体F7前过滤条件
     *
     * @param event 事件对象
     */
    private void setFetchSourcesF7Filter(BeforeF7SelectEvent event) {
        // Replaces the source list filters with a model type filter, so only query list, base form
        // and bill form models can be chosen as source.
        List<QFilter> filterList = new ArrayList(10);
        QFilter qFilter = new QFilter("modeltype", "in", new String[]{"QueryListModel", "BaseFormModel", "BillFormModel"});
        filterList.add(qFilter);
        ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
        showParameter.getListFilterParameter().setQFilters(filterList);
    }

    private QFilter setFetchItemFilter(int focusRow, List<Long> list, ListShowParameter listParameter) {
        QFilter filter;
        // Starts from enabled items. When the focused row cannot be read, only this filter
        // applies.
        filter = new QFilter("enable", "in", "1");
        DynamicObject dy = this.getModel().getEntryRowEntity("fetchfieldentry", focusRow);
        if (dy == null) {
            return filter;
        }
        // Multi output needs array-typed items; single output needs types compatible with the
        // row's data type.
        String outputMode = this.getModel().getDataEntity().getString("outputmode");
        if (WTCStringUtils.equals(outputMode, OutputModeEnum.MORE.getCode())) {
            filter.and("type", "=", "array");
        } else {
            //取数字段行字段类型
            String datatype = dy.getString("datatype");
            filter.and("type", "in", RetrievalUtil.getItemTypeList(datatype));
        }
        // The row's own item is taken off the exclusion list, so the item it already holds stays
        // in the list and can be re-picked.
        long id = dy.getLong("fetchitem.id");
        if (id != 0) {
            list.remove(Long.valueOf(id));
        }
        // 取数配置是否可用：可用
        Object enable = this.getView().getModel().getValue("enable");
        // Items related to this configuration are looked up by its id only when the enable field
        // equals "1"; otherwise the id 0 is passed.
        long fetchConfigId = 0L;
        if (WTCObjectUtils.equals(enable, "1")) {
            fetchConfigId = (Long) this.getView().getModel().getValue("id");
        }
        // The related ids and the ids used elsewhere on the form are excluded together in one "not
        // in" clause.
        List<Long> fetchItemIdList = RetrievalConfigHelper.getRelatedFetchItemIdByFetchConfigId(fetchConfigId);
        fetchItemIdList.addAll(list);
        filter.and("id", "not in", fetchItemIdList);

        //分组类别
        String groupType = this.getModel().getDataEntity().getString("grouptype");
        filter.and("parent.grouptype", "=", groupType);
        // 来源：排除 2、3
        filter.and("way", "not in", Arrays.asList("2", "3"));
        // 是否默认取数项目 否
        filter.and("category", "in", Lists.newArrayList("1"));
        //过滤隐藏取数项目
        filter.and("id", "not in", RetrievalMCConfig.defaultConfig().getHiddenRetrievalItemIds());
        //标记选中行
        if (id > 0L) {
            // The row's current item is marked as selected when the list opens.
            listParameter.setSelectedRow(id);
        }
        return filter;
    }

    /**
     * 打开变更确认弹框
     * @param oldValue 旧值
     * @param type key标识
     * @param msg 描述
     */
    private void openChangeConfirm(String oldValue, String type, String msg) {
        // The old value travels as the confirm's custom value and comes back through
        // getCustomVaule, so no page cache is needed to restore it.
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(type, this);
        MessageBoxOptions options = MessageBoxOptions.OKCancel;
        this.getView().showConfirm(msg, "", options, ConfirmTypes.Default, confirmCallBacks, null, oldValue);
    }

    /**
     * 打开字段树
     *
     * @param entityId 实体id
     */
    private void openFieldTreeAddForm(String entityId) {
        // The field tree can only be built from a chosen source entity; without one a tip is shown
        // and nothing opens.
        DynamicObject baseObject = this.getModel().getDataEntity();
        DynamicObject queryObj = (DynamicObject) baseObject.get("fetchsource");
        if (ObjectUtils.isEmpty(queryObj)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择取数实体。", "RetrievalConfigEdit_8", "wtc-wtbd-formplugin"));
            return;
        }
        DynamicObjectCollection collection = this.getModel().getEntryEntity(entityId);
        // Each entry stores its field code in its own column: field for fetch fields, filterfield
        // for relations, sortfield for sorts. Fetch field and relation trees also get "id" nodes.
        String fieldName = "field";
        boolean showId = false;
        if (WTCStringUtils.equals(entityId, "fetchsortentry")) {
            fieldName = "sortfield";
        } else if (WTCStringUtils.equals(entityId, "relationentry")) {
            fieldName = "filterfield";
            showId = true;
        } else if (WTCStringUtils.equals(entityId, "fetchfieldentry")) {
            showId = true;
        }

        // A business exception is shown to the user; any other failure is only logged and leaves
        // the tree null, which then leads to the "no addable fields" tip.
        TreeNode fieldTreeNode = null;
        try {
            fieldTreeNode = getTreeNodes(collection, queryObj, fieldName, showId);
        } catch (KDBizException e) {
            this.getView().showErrorNotification(e.getMessage());
            return;
        } catch (Exception e) {
            logger.warn("RetrievalConfigEdit.getTreeNodes error ", e);
        }

        if (ObjectUtils.isEmpty(fieldTreeNode)) {
            this.getView().showTipNotification(ResManager.loadKDString("暂无可添加字段。", "RetrievalConfigEdit_7", "wtc-wtbd-formplugin"));
            return;
        }

        // The tree form reads ismulti as a string. Only fetch fields accept several picks in one
        // go; relation and sort picks return a single node id.
        String isMultiSelect;
        // 仅取数字段支持多选
        if (WTCStringUtils.equals("fetchfieldentry", entityId)) {
            isMultiSelect = "true";
        } else {
            isMultiSelect = "false";
        }
        this.showQueryForm(fieldTreeNode, isMultiSelect, entityId);
    }


    /**
     * 判断属性是否为分录属性
     *
     * @param property 实体属性字段
     * @return 是否为分录属性
     */
    boolean isEntryProp(String property) {
        // Resolves a query entity to its underlying entity before the lookup, because the entry
        // structure belongs to that entity.
        DynamicObject baseObject = this.getModel().getDataEntity();
        DynamicObject queryObj = (DynamicObject) baseObject.get("fetchsource");
        String queryPK = queryObj.getString("id");
        // The caller passes the first segment of the field path; it counts as an entry property
        // when the entity declares it as an EntryProp.
        MainEntityType mainEntity = RetrievalUtil.getDataEntityType(queryPK);
        if (mainEntity instanceof QueryEntityType) {
            mainEntity = RetrievalUtil.getDataEntityType(((QueryEntityType) mainEntity).getEntityName());
        }
        DynamicProperty dynamicProperty = mainEntity.getProperty(property);
        if (dynamicProperty instanceof EntryProp) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取实体属性
     *
     * @param collection 分录集合
     * @param queryObj   实体数据对象
     * @param fieldName  字段名称
     * @param showId     是否显示ID
     * @return 树节点
     */
    private TreeNode getTreeNodes(DynamicObjectCollection collection, DynamicObject queryObj, String fieldName,
                                  boolean showId) {
        // Query entities are resolved to their underlying entity so that the tree and the property
        // map describe the same fields.
        String queryPK = queryObj.getString("id");
        MainEntityType mainEntity = RetrievalUtil.getDataEntityType(queryPK);
        if (mainEntity instanceof QueryEntityType) {
            mainEntity = RetrievalUtil.getDataEntityType(((QueryEntityType) mainEntity).getEntityName());
        }
        // The property map is cached as JSON under propertyMapStr, where assemblePropertyMap reads
        // it back. A serialization failure is only logged, and the map is then rebuilt on demand.
        Map<String, Map<String, String>> propertyMap = DataReaderHelper.getPropertyClassMap(mainEntity.getAllEntities());
        try {
            getPageCache().put("propertyMapStr", JSONUtils.toString(propertyMap));
        } catch (Exception exception) {
            logger.error(exception);
        }
        // The tree is built without primary-key nodes; addIdNode below inserts them only where
        // showId asks for them.
        TreeNode parentEntityFieldTreeNode = buildTreeNodesByEntityType(mainEntity, false);
        if (showId) {
            List<TreeNode> parentNodeList = parentEntityFieldTreeNode.getChildren();
            for (TreeNode childNode : parentNodeList) {
                addIdNode(childNode);
            }
        }
        // 过滤树时使用根节点前缀
        String rootTablePrefix = parentEntityFieldTreeNode.getId().split("\\.")[0];
        // Already chosen fields are excluded by node id, which is the root prefix plus the stored
        // code. Example: root id "bill" and stored field "org.name" give "bill.org.name".
        Set<String> fieldIdSet;

        // 选取关联信息字段时，不过滤，因为可多次选取
        if (!WTCStringUtils.equals(fieldName, "filterfield") && !CollectionUtils.isEmpty(collection)) {
            // Relation rows are not excluded, because the same field may appear in several
            // conditions.
            fieldIdSet = new HashSet<>(collection.size());
            for (DynamicObject dynamicObject : collection) {
                fieldIdSet.add(rootTablePrefix + "." + dynamicObject.getString(fieldName));
            }
        } else {
            fieldIdSet = new HashSet<>(0);
        }

        // Filtering uses codeMap, so tree leaves whose code has no known type are removed along
        // with the already chosen ones.
        filterFields(parentEntityFieldTreeNode, fieldIdSet, propertyMap.get("codeMap"));
        return parentEntityFieldTreeNode;
    }

    /**
     * 为非叶子节点递归添加 id 子节点
     *
     * @param childNode 节点
     */
    void addIdNode(TreeNode childNode) {
        // Leaves get no id node; only nodes with children do.
        if (WTCCollections.isEmpty(childNode.getChildren())) {
            return;
        }
        // Children are copied into a copy-on-write list, so inserting the id node does not disturb
        // the loop below.
        childNode.setChildren(buildCopyOnWriteTreeNode(childNode.getChildren()));
        if (WTCCollections.isNotEmpty(childNode.getChildren())) {
            TreeNode treeNode = childNode.getChildren().get(0);
            TreeNode idNode;
            // The id node's id is built from the parent id: "{bill.org}" becomes "{bill.org.id}",
            // while "bill.org" becomes "{bill.org}".
            if (treeNode.getParentid().startsWith("{")) {
                String nodeId = treeNode.getParentid().replace("}", ".id}").trim();
                idNode = new TreeNode(treeNode.getParentid(), nodeId, "id");
            } else {
                idNode = new TreeNode(treeNode.getParentid(), "{" + treeNode.getParentid() + "}", "id");
            }
            // Placed first among the children, so it heads each branch in the tree dialog.
            childNode.addChild(0, idNode);
            // Recurses into every child, including the new id node, which returns at once because
            // it has no children.
            for (TreeNode child : childNode.getChildren()) {
                addIdNode(child);
            }
        }

    }


    /**
     * 构建字段树
     *
     * @param mainEntityType 主要的实体类型
     * @return 字段树
     */
    private static TreeNode buildTreeNodesByEntityType(MainEntityType mainEntityType, boolean showId) {
        // Wraps QueryEntityParseHelper; showId controls whether primary-key fields are included,
        // and callers in this class pass false.
        QueryEntityTreeBuildParameter parameter = new QueryEntityTreeBuildParameter(mainEntityType);
        parameter.setIncludePKField(showId);

        // 不只加载物理字段
        parameter.setOnlyPhysicsField(false);

        // 是否以动态方式加载树形节点
        parameter.setDynamicText(true);

        // ".id" is the suffix the helper appends to key nodes.
        return QueryEntityParseHelper.buildBillTreeNodes(parameter, showId, ".id");
    }

    /**
     * 过滤字段
     *
     * @param treeNode    树节点
     * @param fieldIdSet  字段id集合
     * @param propertyClassMap 字段类型map
     */
    private void filterFields(TreeNode treeNode, Set<String> fieldIdSet, Map<String, String> propertyClassMap) {
        // 删除节点时需先在新的list上拷贝进行删除后赋值原list
        treeNode.setChildren(buildCopyOnWriteTreeNode(treeNode.getChildren()));
        // Walks the root's branches; for each, its leaves are filtered and the branch is removed
        // if nothing is left.
        List<TreeNode> parentNodeList = treeNode.getChildren();
        String rootTablePrefix = treeNode.getId().split("\\.")[0];
        for (TreeNode childNode : parentNodeList) {
            // 删除节点时需先在新的list上拷贝进行删除后赋值原list
            childNode.setChildren(buildCopyOnWriteTreeNode(childNode.getChildren()));
            for (TreeNode grandChildNode : childNode.getChildren()) {
                // 叶子节点判断是否过滤并递归删除
                doFilterFields(treeNode, childNode, grandChildNode, fieldIdSet, rootTablePrefix, propertyClassMap);
            }
            // A branch left with no children after filtering is removed from the root.
            if (CollectionUtils.isEmpty(childNode.getChildren())) {
                treeNode.deleteChildNode(childNode.getId());
            }
            // Also prunes deeper sub-branches that lost every leaf, which doFilterFields does not
            // always catch.
            delBranchWithoutLeaf(treeNode, childNode);
        }
    }

    /**
     * 构建可在遍历中删除的 TreeNode 列表
     *
     * @param nodes 节点列表
     * @return 拷贝结构的节点列表
     */
    private static List<TreeNode> buildCopyOnWriteTreeNode(List<TreeNode> nodes) {
        // A copy-on-write list lets the loops delete nodes while iterating without a
        // ConcurrentModificationException.
        return Lists.newCopyOnWriteArrayList(nodes);
    }

    /**
     * 递归过滤叶子节点：删除已选字段及无类型字段
     *
     * @param grandParentNode 祖节点
     * @param parentNode      父节点
     * @param childNode       子节点
     * @param fieldIdSet      字段集合
     * @param prefix          前缀
     * @param propertyClassMap 字段类型map
     */
    private static void doFilterFields(TreeNode grandParentNode, TreeNode parentNode, TreeNode childNode, Set<String> fieldIdSet, String prefix, Map<String, String> propertyClassMap) {
        // Leaves are the nodes without children. Removing their braces gives an id comparable with
        // fieldIdSet, e.g. "{bill.org.name}" becomes "bill.org.name".
        if (CollectionUtils.isEmpty(childNode.getChildren())) {
            String nodeId = childNode.getId().replace('{', ' ').replace('}', ' ').trim();
            if (fieldIdSet.contains(nodeId)) {
                parentNode.deleteChildNode(childNode.getId());
            } else if (propertyClassMap.get(nodeId.substring(nodeId.indexOf('.') + 1)) == null) {
                parentNode.deleteChildNode(childNode.getId());
            }
            // A parent emptied by the removal is removed from the grandparent as well.
            if (CollectionUtils.isEmpty(parentNode.getChildren())) {
                grandParentNode.deleteChildNode(parentNode.getId());
            }
            return;
        }

        // Inner nodes recurse with themselves as parent, so the grandparent argument always sits
        // two levels above the leaf.
        childNode.setChildren(buildCopyOnWriteTreeNode(childNode.getChildren()));
        for (TreeNode branchNode : childNode.getChildren()) {
            doFilterFields(parentNode, childNode, branchNode, fieldIdSet, prefix, propertyClassMap);
        }
    }

    /**
     * 清除分支中没有叶子的那部分结构
     *
     * @param parentNode 父节点
     * @param node       节点
     */
    private void delBranchWithoutLeaf(TreeNode parentNode, TreeNode node) {
        // Post-order: children are pruned before the node itself is checked, so a chain of emptied
        // nodes collapses from the bottom up.
        if (Objects.isNull(node)) {
            return;
        }

        List<TreeNode> childNodes = node.getChildren();
        if (Objects.isNull(childNodes)) {
            return;
        }

        // The recursion works on the node's own child list while deleting from it; this relies on
        // the copy-on-write lists set by the filtering steps.
        for (TreeNode childNode : childNodes) {
            delBranchWithoutLeaf(node, childNode);
        }
        // Only a node whose child list exists and is empty is removed; a node with a null child
        // list is a leaf and stays.
        if (Objects.nonNull(node.getChildren()) && node.getChildren().isEmpty()) {
            parentNode.deleteChildNode(node.getId());
        }
    }

    /**
     * 打开字段表单
     *
     * @param entityFieldTreeNode 实体字段树节点信息
     * @param isMultiSelect       是否可以多选标识
     * @param actionId            实体字段id
     */
    private void showQueryForm(TreeNode entityFieldTreeNode, String isMultiSelect, String actionId) {
        // The wtbs_field form shows the serialized tree and returns the chosen node ids, a JSON
        // array for multi select and a single id otherwise.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("wtbs_field");
        String nodesJson = SerializationUtils.toJsonString(entityFieldTreeNode);
        // The tree is passed as JSON in the custom params, and the callback id is the entry key,
        // which closedCallBack uses to pick the target entry.
        showParameter.getCustomParams().put("treenodes", nodesJson);
        showParameter.getCustomParams().put("ismulti", isMultiSelect);
        showParameter.setCloseCallBack(new CloseCallBack(this, actionId));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }


    /**
     * 关联信息层级控制，不能超过三层
     *
     * @param fullFieldName 字段长全称
     * @return true 层级超过三层 ， false- 未超过三层
     */
    boolean checkRelationEntryLevel(String fullFieldName) {
        // The limit is counted in dot-separated segments: "a.b.c.d.e" with five passes, while a
        // path with six segments is rejected with an error.
        String[] splitFullFieldName = fullFieldName.split("\\.");
        if (splitFullFieldName.length > 5) {
            this.getView().showErrorNotification(ResManager.loadKDString("关联信息层次不能超过三层。", "RetrievalConfigEdit_0", "wtc-wtbd-formplugin"));
            return true;
        }
        return false;
    }

    /**
     * 填充取数字段、关联字段、取数排序的值
     *
     * @param fields            字段字符串
     * @param actionId          实体字段id
     * @param isFilterBaseData  判断是否时过滤基础资料字段
     */
    private void setQueryFields(String fields, String actionId, boolean isFilterBaseData) {
        // An empty result from the tree form adds nothing.
        if (WTCStringUtils.isEmpty(fields)) {
            return;
        }
        // Entry types: 0 for fetch fields, 1 for relations and 2 for sorts; they select the column
        // set and the duplicate rule.
        int entryType = this.assembleEntryType(actionId);
        Map<String, Map<String, String>> propertyMap = this.assemblePropertyMap();
        Map<String, String> propertyClassMap = propertyMap.get("codeMap");

        DynamicObjectCollection dyObjs = this.getModel().getEntryEntity(actionId);
        // Existing codes are gathered only for fetch and sort entries, so getRowInfo can skip
        // fields already present. Relations keep an empty list and allow repeats.
        String fieldId = assembleFieldId(entryType);
        List<String> fieldList;
        if (entryType != 1) {
            // 用做存储已经存在的取数字段、取数排序
            fieldList = new ArrayList(10);
            for (DynamicObject dyObj : dyObjs) {
                String field = dyObj.getString(fieldId);
                fieldList.add(field);
            }
        } else {
            fieldList = new ArrayList(0);
        }

        DynamicObject object = this.getModel().getDataEntity();
        String queryId = object.getString("fetchsource.id");
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // The setter holds the new rows; initSetterField fixes the column order that addRow later
        // fills in.
        TableValueSetter setter = new TableValueSetter(new String[]{});

        this.initSetterField(entryType, setter);
        // 分录新增行索引
        int index = 0;

        // Fetch fields come back as a JSON array of nodes; the other entries come back as a single
        // node id string.
        if (WTCStringUtils.equals("fetchfieldentry", actionId)) {
            boolean hasError = assembleMultiEntryRowData(fields, queryId, fieldList, isFilterBaseData, entryType, propertyClassMap, setter, index);
            // Some rows break the context one-level rule. The whole batch is then dropped.
            if (hasError) return;
        } else {
            String fullFieldName = fields.replace('{', ' ').replace('}', ' ').trim();
            String fieldName = fullFieldName.substring(fullFieldName.indexOf('.') + 1);
            // Type lookup uses the code after the first dot. Id-typed fields other than id and
            // boid get ".id" appended, so the stored path points at the key.
            String fieldType = propertyClassMap.get(fieldName);
            if (WTCStringUtils.isNotEmpty(fieldType) && !WTCStringUtils.equals("id", fieldName) && WTCStringUtils.equals(ConditionFieldTypeEnum.TYPE_ID.getCode(), fieldType)
                    && !WTCStringUtils.equals("boid", fieldName)) {
                fullFieldName = fullFieldName + ".id";
            }
            // ".id" is removed before splitting, so the key suffix does not count as a level.
            // Example: "org.name" splits into two levels.
            String[] splitFullFieldName = fieldName.replace(".id", "").split("\\.");
            // 是否为分录属性
            boolean entryProp = isEntryProp(splitFullFieldName[0]);
            String fetchMode = this.getModel().getDataEntity().getString("fetchmode");
            // 上下文
            if (WTCStringUtils.equals(fetchMode, FetchModeEnum.CONTEXT.getCode())) {
                // 分录属性仅允许二层，非分录属性仅允许一层
                if ((entryProp && splitFullFieldName.length > 2) ||
                        (!entryProp && splitFullFieldName.length > 1)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("取数来源为上下文取数时，只能选取一层。", "RetrievalConfigEdit_1", "wtc-wtbd-formplugin"));
                    return;
                }

            }

            // 关联信息层级控制，不能超过三层
            if (WTCStringUtils.equals("relationentry", actionId) && checkRelationEntryLevel(fullFieldName)) {
                return;
            }
            // Returns true when getRowInfo rejects the field or when its type is unknown; nothing
            // is added then.
            boolean notAdded = assembleSingleEntryRowData(fullFieldName, queryId, fieldList, isFilterBaseData, entryType, propertyClassMap, setter);
            if (notAdded) return;
        }
        // All new rows are created in one batch between beginInit and endInit, and the grid is
        // refreshed afterwards.
        model.beginInit();
        model.batchCreateNewEntryRow(actionId, setter);
        model.endInit();
        this.getView().updateView(actionId);

        // New relation rows carry no condition yet; re-applying the rule keeps existing "is null"
        // and "is not null" rows disabled after the grid refresh.
        if (entryType == 1) {
            dyObjs = this.getModel().getEntryEntity(actionId);
            updateConditionEntryEnable(dyObjs);
        }
    }

    /**
     *  选择“是不为空”和“是空”时，取消值录入字段的可编辑性
     * @param dyObjs 关联信息
     */
    private void updateConditionEntryEnable(DynamicObjectCollection dyObjs) {
        // Only disables rows; rows with other conditions keep whatever state they have.
        for (int i = 0; i < dyObjs.size(); i++) {
            String compareType = dyObjs.get(i).getString("comparetype");
            if (WTCStringUtils.equals(RuleOperatorEnum.IS_NULL.getName(), compareType) || WTCStringUtils.equals(RuleOperatorEnum.IS_NOT_NULL.getName(), compareType)) {
                this.getView().setEnable(Boolean.FALSE, i, new String[]{"comparevaluetype", "valuetype", "comparevaluetext", "comparevalue"});
            }
        }
    }

    /**
     * 更新取数字段分录可编辑性
     */
    private void updateFieldEntryEnable() {
        // No rows means nothing to enable or copy.
        DynamicObjectCollection fieldEntity = this.getModel().getEntryEntity("fetchfieldentry");
        if (WTCCollections.isEmpty(fieldEntity)) {
            return;
        }

        String outputMode = this.getModel().getDataEntity().getString("outputmode");
        // In multi-output mode every row uses the first row's fetch item: rows after the first are
        // disabled and get that item copied in.
        if (WTCStringUtils.equals(outputMode, OutputModeEnum.MORE.getCode())) {
            // An empty first row copies an empty item into the others.
            Object fetchItem = fieldEntity.get(0).get("fetchitem");
            for (int i = 0; i < fieldEntity.size(); i++) {
                if (i != 0) {
                    this.getView().setEnable(Boolean.FALSE, i, new String[]{"fetchitem"});
                    this.getModel().setValue("fetchitem", fetchItem, i);
                } else {
                    this.getView().setEnable(Boolean.TRUE, i, new String[]{"fetchitem"});
                }
            }
        } else {
            for (int i = 0; i < fieldEntity.size(); i++) {
                this.getView().setEnable(Boolean.TRUE, i, new String[]{"fetchitem"});
            }
        }
    }

    /**
     * 装配多条数据
     *
     * @param fields         字段集合
     * @param queryId        实体id
     * @param fieldList      字段集合
     * @param isFilterBaseData   判断是否是基础资料
     * @param entryType      分录类型
     * @param propertyClassMap 字段类型map
     * @param setter         分录集合
     * @param index          下标
     * @return 是否存在不通过的数据
     */
    private boolean assembleMultiEntryRowData(String fields, String queryId, List<String> fieldList, boolean isFilterBaseData, int entryType, Map<String, String> propertyClassMap, TableValueSetter setter, int index) {
        // Each array element is a tree node with an "id" and an "isParent" flag; branch nodes are
        // skipped.
        JSONArray jsonArr = JSONArray.parseArray(fields);
        List<String> errorList = new ArrayList(10);
        String fetchMode = this.getModel().getDataEntity().getString("fetchmode");
        for (Object obj : jsonArr) {
            JSONObject jsonObj = (JSONObject) obj;
            // Braces are stripped to get the dotted path, e.g. "{bill.org}" becomes "bill.org".
            String fullFieldName = jsonObj.getString("id")
                    .replace('{', ' ')
                    .replace('}', ' ')
                    .trim();
            // 跳过父节点对象
            if ((Boolean) jsonObj.get("isParent")) {
                continue;
            }
            // The segment count after removing ".id" decides the depth rule in context mode: entry
            // properties may go two levels deep, other fields one.
            String fieldName = fullFieldName.substring(fullFieldName.indexOf('.') + 1);
            String[] splitFullFieldName = fieldName.replace(".id", "").split("\\.");

            // 是否为分录属性
            boolean entryProp = isEntryProp(splitFullFieldName[0]);
            // 取数来源为上下文时，分录类属性，仅支持二层字段；非分录类属性，仅支持一层字段。
            if (WTCStringUtils.equals(fetchMode, FetchModeEnum.CONTEXT.getCode())) {
                // getRowInfo runs first, so a field already present or otherwise rejected is
                // skipped silently before the depth check.
                Map<String, String> rowMap = this.getRowInfo(fullFieldName, queryId, fieldList, isFilterBaseData);
                if (rowMap == null) {
                    continue;
                }
                if ((entryProp && splitFullFieldName.length > 2) ||
                        (!entryProp && splitFullFieldName.length > 1)) {
                    errorList.add(rowMap.get("displayName"));
                    continue;
                }
            }
            // Fields that pass are added to the setter even when others fail. The caller drops the
            // whole batch whenever an error is reported.
            this.assembleSingleEntryRowData(fullFieldName, queryId, fieldList, isFilterBaseData, entryType, propertyClassMap, setter);
        }
        // Reports all too-deep fields by display name in one message and returns true.
        if (WTCCollections.isNotEmpty(errorList)) {
            this.getView().showErrorNotification(MessageFormat.format(ResManager.loadKDString("取数来源为上下文取数时，只能选取一层。以下超过一层：{0}", "RetrievalConfigEdit_11", "wtc-wtbd-formplugin"), errorList.toString()));
            return true;
        }
        return false;
    }

    /**
     * 装配单条数据
     *
     * @param fullFieldName    字段完整名称
     * @param queryId          实体id
     * @param fieldList        字段集合
     * @param isFilterBaseData 判断是否是基础资料
     * @param entryType        分录类型
     * @param propertyClassMap 字段类型map
     * @param setter           分录集合
     * @return 是否未添加
     */
    private boolean assembleSingleEntryRowData(String fullFieldName, String queryId, List<String> fieldList, boolean isFilterBaseData, int entryType, Map<String, String> propertyClassMap, TableValueSetter setter) {
        String fieldAlias;
        String dataType;
        String displayName;
        // A null result means the field was rejected, so nothing is added.
        Map<String, String> rowMap = this.getRowInfo(fullFieldName, queryId, fieldList, isFilterBaseData);
        if (rowMap == null) {
            return true;
        }
        fieldAlias = rowMap.get("fieldAlias");
        displayName = rowMap.get("displayName");
        // Fetch and relation rows also need a data type, taken from codeMap with a trailing ".id"
        // stripped. Sort rows store only code and name.
        if (entryType != 2) {
            // Example: "org.id" is looked up as "org".
            if (fieldAlias.endsWith(".id")) {
                dataType = propertyClassMap.get(fieldAlias.substring(0, fieldAlias.length() - 3));
            } else {
                dataType = propertyClassMap.get(fieldAlias);
            }
            // 无类型的特殊字段不显示
            if (WTCStringUtils.isEmpty(dataType)) {
                return true;
            }
            // The raw type is converted for the target entry by
            // RetrievalConfigHelper.getSwitchDataType before it is stored.
            if (entryType == 1) {
                dataType = RetrievalConfigHelper.getSwitchDataType(dataType, "relationentry");
                setter.addRow(fieldAlias, displayName, dataType);
            } else {
                dataType = RetrievalConfigHelper.getSwitchDataType(dataType, "fetchfieldentry");
                setter.addRow(fieldAlias, displayName, dataType);
            }
        } else {
            // The two values match the two sort columns registered by initSetterField.
            setter.addRow(fieldAlias, displayName);
        }
        return false;
    }

    /**
     * 初始化集合字段
     *
     * @param entryType 分录类型
     * @param setter    分录集合
     */
    private void initSetterField(int entryType, TableValueSetter setter) {
        // The column order must match the order of values passed to addRow in
        // assembleSingleEntryRowData.
        if (entryType == 0) {
            setter.addField("field");
            setter.addField("fieldname");
            setter.addField("datatype");
        } else if (entryType == 1) {
            setter.addField("filterfield");
            setter.addField("filterfieldname");
            setter.addField("filterdatatype");
        } else {
            setter.addField("sortfield");
            setter.addField("sortfieldname");
        }
    }

    /**
     * 装配分录字段
     *
     * @param entryType 分录类型
     * @return 分录字段id
     */
    private String assembleFieldId(int entryType) {
        String fieldId;
        if (entryType == 0) {
            fieldId = "field";
        } else if (entryType == 1) {
            fieldId = "filterfield";
        } else {
            fieldId = "sortfield";
        }
        return fieldId;
    }

    /**
     * 装配字段map
     * nameMap:逻辑名称映射数据类型
     * sourceMap:逻辑名称映射取数来源实体
     * codeMap:编码名称映射数据类型
     * descMap:逻辑名称映射的显示名称
     *
     * @return 字段map
     */
    private Map<String, Map<String, String>> assemblePropertyMap() {
        // The cached JSON from getTreeNodes is tried first. A parse failure is only logged, and
        // the map is rebuilt from metadata when the result is empty.
        Map<String, Map<String, String>> propertyMap = new HashMap(16);
        try {
            propertyMap = (Map<String, Map<String, String>>) JSONUtils.cast(getPageCache().get("propertyMapStr"), Map.class);
        } catch (Exception exception) {
            logger.error(exception);
        }
        // Without a source entity an empty map is returned, so callers reading nameMap get null.
        if (propertyMap.size() == 0) {
            DynamicObject baseObject = this.getModel().getDataEntity();
            DynamicObject queryObj = (DynamicObject) baseObject.get("fetchsource");
            if (queryObj == null) {
                return propertyMap;
            }
            String queryPK = queryObj.getString("id");
            MainEntityType mainEntity = RetrievalUtil.getDataEntityType(queryPK);
            // This rebuild reads the source entity as given and does not swap a query entity for
            // its underlying entity.
            propertyMap = DataReaderHelper.getPropertyClassMap(mainEntity.getAllEntities());
        }
        return propertyMap;
    }

    /**
     * 组装分录类型
     *
     * @param actionId 操作id
     * @return 分录类型
     */
    private int assembleEntryType(String actionId) {
        // Relations map to 1, sorts to 2, and any other action id to 0.
        if (WTCStringUtils.equals(actionId, "relationentry")) {
            return 1;
        } else {
            return WTCStringUtils.equals(actionId, "fetchsortentry") ? 2 : 0;
        }
    }

    /**
     * 获取行信息
     *
     * @param fullFieldName    完整字段名称
     * @param queryId          实体id
     * @param fieldList        字段集合
     * @param isFilterBaseData 判断是否是基础资料
     * @return 获取的行信息
     */
    private Map<String, String> getRowInfo(String fullFieldName, String queryId, List<String> fieldList, boolean isFilterBaseData) {
        // Splits the dotted path to find the entity alias, the base-data segment and the field.
        // Example: "bill.org.name" has alias "bill", base data "org" and field "name".
        String[] fieldName = fullFieldName.split("\\.");
        String entityAlias = null;
        String entityNumber = null;
        String displayName = "";
        // A single segment has no alias, so no display name is looked up from entity metadata.
        if (fieldName.length > 1) {
            entityAlias = fieldName[0];
            entityNumber = fieldName[0];
        }
        String fieldBaseData = "";
        String fieldValue;
        // Four segments, e.g. "bill.entry.org.name", give base data "entry" and field "org.name".
        // Five or more use only the last segment.
        if (fieldName.length == 0) {
            fieldValue = fullFieldName;
        } else if (fieldName.length == 3) {
            fieldBaseData = fieldName[fieldName.length - 2];
            fieldValue = fieldName[fieldName.length - 1];
        } else if (fieldName.length == 4) {
            fieldBaseData = fieldName[fieldName.length - 3];
            fieldValue = fieldName[fieldName.length - 2] + "." + fieldName[fieldName.length - 1];
        } else {
            fieldValue = fieldName[fieldName.length - 1];
        }

        // Header nodes are rejected by a case-insensitive match on "billhead".
        if (fieldValue.toLowerCase().contains("billhead")) {
            return null;
        }
        boolean isMainEntityField = false;
        // A query entity resolves to its underlying entity, whose name is compared with the alias.
        MainEntityType mainEntity = RetrievalUtil.getDataEntityType(queryId);
        if (mainEntity instanceof QueryEntityType) {
            mainEntity = RetrievalUtil.getDataEntityType(((QueryEntityType) mainEntity).getEntityName());
        }
        String mainEntityName = mainEntity.getName();
        String fieldAlias;
        // A field on the main entity loses its alias: "bill.org.name" is stored as "org.name".
        // Fields of other entities keep the full path.
        if (null != entityAlias && entityAlias.equals(mainEntityName)) {
            StringBuilder fieldValues = new StringBuilder(fieldName[1]);
            for (int i = 2; i < fieldName.length; i++) {
                fieldValues.append('.');
                fieldValues.append(fieldName[i]);
            }
            fieldAlias = String.valueOf(fieldValues);
            isMainEntityField = true;
        } else {
            fieldAlias = fullFieldName;
        }
        // The alias is looked up as an entity, and its properties are scanned for the field itself
        // or for the base-data segment.
        if (!WTCStringUtils.isEmpty(entityNumber)) {
            IDataEntityType dataEntityType = RetrievalUtil.getDataEntityType(entityNumber);
            DataEntityPropertyCollection properties = dataEntityType.getProperties();
            String entityName = dataEntityType.getDisplayName().toString();
            String baseName = "";
            boolean isBaseData = false;
            for (IDataEntityProperty dtProp : properties) {
                // A direct field match records whether it is base data and sets its display name.
                if (!dtProp.getName().equals(fieldBaseData)) {
                    if (dtProp.getName().equals(fieldValue)) {
                        if (dtProp instanceof BasedataProp) {
                            isBaseData = true;
                        }
                        if (dtProp.getDisplayName() != null) {
                            displayName = dtProp.getDisplayName().toString();
                        } else {
                            displayName = dtProp.getAlias();
                        }
                    }
                } else {
                    // A base-data segment match records the base-data caption, and findProperty
                    // supplies the nested field's name.
                    if (dtProp.getDisplayName() != null) {
                        baseName = dtProp.getDisplayName().toString();
                    } else {
                        baseName = dtProp.getAlias();
                    }
                    displayName = this.findProperty(fieldValue, dtProp);
                    break;
                }
            }

            // With isFilterBaseData set, direct base-data fields are rejected; fetch and sort
            // entries pass true, relations false.
            if (isBaseData && isFilterBaseData) {
                return null;
            }
            // Captions are prefixed with the base-data caption, and with the entity caption for
            // fields outside the main entity.
            if (!WTCStringUtils.isEmpty(baseName)) {
                displayName = baseName + "." + displayName;
            }
            if (!isMainEntityField) {
                displayName = entityName + "." + displayName;
            }
        }

        // Duplicates are checked on the stored alias, so a field already in the entry is skipped.
        if (fieldList.contains(fieldAlias)) {
            return null;
        }
        Map<String, String> rowMap = new HashMap(2);
        Map<String, Map<String, String>> propertyMap = this.assemblePropertyMap();
        Map<String, String> propertyClassMap = propertyMap.get("nameMap");
        // When a row is returned, its display name is always the nameMap entry. A field missing
        // from nameMap yields null.
        String name = propertyClassMap.get(fieldAlias);
        if (!WTCStringUtils.isEmpty(name)) {
            displayName = name;
            rowMap.put("fieldAlias", fieldAlias);
            rowMap.put("displayName", displayName);
            return rowMap;
        } else {
            return null;
        }
    }

    /**
     * 查找字段对应的名称
     *
     * @param fieldValue 字段值
     * @param dtProp     基础属性
     * @return 字段对应的名称
     */
    private String findProperty(String fieldValue, IDataEntityProperty dtProp) {
        String displayName = "";
        DataEntityPropertyCollection properties = null;
        // Only base-data and entry properties have nested properties to search; otherwise an empty
        // name is returned.
        if (dtProp instanceof BasedataProp) {
            BasedataProp bdProp = (BasedataProp) dtProp;
            MainEntityType bdType = (MainEntityType) bdProp.getComplexType();
            properties = bdType.getProperties();
        } else if (dtProp instanceof EntryProp) {
            EntryProp entryProp = (EntryProp) dtProp;
            IDataEntityType entryEntityType = entryProp.getItemType();
            properties = entryEntityType.getProperties();
        }

        if (properties != null) {
            // A two-part value such as "org.name" descends into the base-data property named by
            // the first part and joins both captions, e.g. "Org.Name".
            String[] fieldValueArray = fieldValue.split("\\.");
            String baseDataProp = fieldValueArray[0];
            for (IDataEntityProperty baseProp : properties) {
                // The descent only happens for a base-data property whose name matches the first
                // part.
                if (fieldValueArray.length > 1 && baseProp instanceof BasedataProp && baseProp.getName().equals(baseDataProp)) {
                    String baseDataPropVal = fieldValueArray[1];
                    BasedataProp bdProp = (BasedataProp) baseProp;
                    MainEntityType bdType = (MainEntityType) bdProp.getComplexType();
                    properties = bdType.getProperties();
                    for (IDataEntityProperty endBaseProp : properties) {
                        if (endBaseProp.getName().equals(baseDataPropVal)) {
                            displayName = bdProp.getDisplayName() == null ? bdProp.getAlias() : bdProp.getDisplayName().toString();
                            String propDisplayName = endBaseProp.getDisplayName() == null ? endBaseProp.getAlias() : endBaseProp.getDisplayName().toString();
                            displayName = displayName + '.' + propDisplayName;
                            return displayName;
                        }
                    }
                } else if (baseProp.getName().equals(fieldValue)) {
                    // Single-part values match directly; the display name is used, or the alias
                    // when there is none.
                    if (baseProp.getDisplayName() != null) {
                        displayName = baseProp.getDisplayName().toString();
                    } else {
                        displayName = baseProp.getAlias();
                    }
                    break;
                }
            }
        }

        return displayName;
    }

    /**
     * 检查删除分录
     *
     * @param entryId   实体id
     * @param callBackId 回调标识
     */
    private void validateDeleteEntry(String entryId, String callBackId) {
        // Reads the selected rows through the client view proxy; with none selected, only a tip is
        // shown.
        IClientViewProxy proxy = (IClientViewProxy) this.getView().getService(IClientViewProxy.class);
        int[] selectRows = proxy.getEntryState(entryId).getSelectedRows();
        if (selectRows.length < 1) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择一行，再进行操作。", "RetrievalConfigEdit_6", "wtc-wtbd-formplugin"));
        } else {
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(callBackId, this);
            // Relabels the Cancel and Yes buttons of the confirm.
            Map<Integer, String> btnNameMaps = new HashMap(16);
            btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("取消", "RetrievalConfigEdit_34", "wtc-wtbd-formplugin"));
            btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("确认", "RetrievalConfigEdit_35", "wtc-wtbd-formplugin"));
            MessageBoxOptions options = MessageBoxOptions.OKCancel;
            // The count of selected rows is passed as the {0} argument of the message.
            String msg = ResManager.loadKDString("删除选中的{0}条记录后将无法恢复\r\n确定要删除该记录吗？", "RetrievalConfigEdit_36", "wtc-wtbd-formplugin", selectRows.length);
            String changeDescStr = this.getModel().getChangeDesc();
            this.getView().showConfirm(msg, changeDescStr, options,  ConfirmTypes.Default, confirmCallBacks, btnNameMaps);
        }
    }

    /**
     * 删除分录数据
     *
     * @param entryId 实体id
     */
    private void deleteEntry(String entryId) {
        // The rows are read again when the confirm returns, so the rows deleted are those selected
        // at that moment.
        EntryGrid entryGrid = this.getControl(entryId);
        int[] selectedRows = entryGrid.getEntryState().getSelectedRows();
        this.getModel().deleteEntryRows(entryId, selectedRows);
        this.getView().showSuccessNotification(ResManager.loadKDString("删除成功", "RetrievalConfigEdit_5", "wtc-wtbd-formplugin"));
    }

    /**
     * 设置关联信息分录数据
     */
    private void setConditionEntryData() {
        // Builds display names from the property map; a business exception stops the fill and is
        // shown.
        Map<String, Map<String, String>> propertyMap;
        try {
            propertyMap = this.assemblePropertyMap();
        } catch (KDBizException e) {
            this.getView().showErrorNotification(e.getMessage());
            return;
        }
        // Without nameMap, for example when no source entity is set, the display columns stay
        // empty.
        Map<String, String> propertyClassMap = propertyMap.get("nameMap");
        if (propertyClassMap == null) {
            return;
        }
        DynamicObjectCollection fieldEntryCollection = this.getModel().getEntryEntity("fetchfieldentry");
        DynamicObjectCollection relationCollection = this.getModel().getEntryEntity("relationentry");
        DynamicObjectCollection sortEntryCollection = this.getModel().getEntryEntity("fetchsortentry");

        // Item names for fetch-item relation rows are loaded in one query and kept in a map from
        // id to name.
        List<Long> fetchItemList = relationCollection.stream().filter(item -> WTCStringUtils.equals(ConditionValueTypeEnum.TYPE_FTITEM.getCode(), item.getString("valuetype"))).map(param -> param.getLong("comparevalue")).collect(Collectors.toList());
        Map<Long, String> idNameMap = new HashMap<>(fetchItemList.size());
        if (WTCCollections.isNotEmpty(fetchItemList)) {
            DynamicObject[] dynamicObjects = RetrievalConfigHelper.selectRetrievalItemList(fetchItemList);
            idNameMap = Arrays.stream(dynamicObjects).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getString("name")));
        }

        // All display writes happen between beginInit and endInit; the error path below ends it
        // too before returning.
        this.getModel().beginInit();
        for (int index = 0; index < fieldEntryCollection.size(); index++) {
            DynamicObject dynamicObject = fieldEntryCollection.get(index);
            this.getModel().setValue("fieldname", propertyClassMap.get(dynamicObject.getString("field")), index);
        }

        for (int index = 0; index < sortEntryCollection.size(); index++) {
            DynamicObject dynamicObject = sortEntryCollection.get(index);
            this.getModel().setValue("sortfieldname", propertyClassMap.get(dynamicObject.getString("sortfield")), index);
        }
        for (int index = 0; index < relationCollection.size(); index++) {
            DynamicObject dynamicObject = relationCollection.get(index);
            //判断条件
            String compareType = dynamicObject.getString("condition");
            // condition holds the operator code and comparetype its display name, so the name is
            // derived from the stored code.
            String compareTypeName = ConditionFieldTypeEnum.getCompareTypeByValue(compareType);
            this.getModel().setValue("comparetype", compareTypeName, index);

            String valueType = dynamicObject.getString("valuetype");
            String valueTypeName = ConditionValueTypeEnum.getDesc(valueType);
            this.getModel().setValue("comparevaluetype", valueTypeName, index);

            // 取数项目
            if (WTCStringUtils.equals(ConditionValueTypeEnum.TYPE_FTITEM.getCode(), valueType)) {
                // A deleted item is not in idNameMap, so its text becomes null.
                Long compareValue = dynamicObject.getLong("comparevalue");
                String itemName = idNameMap.get(compareValue);
                this.getModel().setValue("comparevaluetext", itemName, index);
            }

            //人员类型 值类型为人员 设置比较值
            String compareValue = dynamicObject.getString("comparevalue");
            // Person and affiliation values are codes shown through their enum descriptions.
            if (WTCStringUtils.equals(ConditionValueTypeEnum.TYPE_PERSON.getCode(), valueType)) {
                this.getModel().setValue("comparevaluetext", PersonParamsEnum.getDesc(compareValue), index);
            }
            //从属组织类型 值类型为组织 设置比较值
            if (WTCStringUtils.equals(ConditionValueTypeEnum.TYPE_AFFILIATION.getCode(), valueType)) {
                this.getModel().setValue("comparevaluetext", AffiliationParamsEnum.getDesc(compareValue), index);
            }
            //字段名称
            this.getModel().setValue("filterfieldname", propertyClassMap.get(dynamicObject.getString("filterfield")), index);
            // Enum fields with a value-taking condition get their text from the combo items of the
            // source field.
            String dataType = dynamicObject.getString("filterdatatype");
            if (WTCStringUtils.equals(dataType, ConditionFieldTypeEnum.TYPE_ENUM.getCode()) && !WTCStringUtils.equals(RuleOperatorEnum.IS_NULL.getValue(), compareType) && !WTCStringUtils.equals(RuleOperatorEnum.IS_NOT_NULL.getValue(), compareType)) {
                try {
                    // ComboValueInputEdit resolves the stored codes to names. For "in" and "not
                    // in", several codes may be present.
                    Map<String, String> comboItemMap = ComboValueInputEdit.getComboItemMap(this.getModel().getDataEntity().getString("fetchsource.id"), dynamicObject.getString("filterfield"));
                    if (comboItemMap != null && comboItemMap.size() > 0) {
                        String displayName = ComboValueInputEdit.getDisplayName(comboItemMap, compareValue, compareType, Arrays.asList(RuleOperatorEnum.IN.getValue(), RuleOperatorEnum.NOT_IN.getValue()));
                        this.getModel().setValue("comparevaluetext", displayName, index);
                    } else {
                        // 重置比较值显示信息
                        this.getModel().setValue("comparevaluetext", "", index);
                    }
                } catch (KDBizException e) {
                    this.getModel().setValue("comparevaluetext", "", index);
                    this.getView().showErrorNotification(e.getMessage());
                    // The loop stops early on this error; the model leaves its init state first.
                    this.getModel().endInit();
                    return;
                }
            }
        }
        this.getModel().endInit();
    }

    /**
     * 取数配置信息检查
     *
     * @param opType 操作类型
     * @return true：需阻断保存 false：不阻断
     */
    private boolean checkFetchItemConfig(String opType) {

        // Runs before the other save checks unless the "save" option is set. Any true result
        // cancels the save.
        IFormView view = this.getView();
        DynamicObjectCollection fieldEntry = this.getModel().getEntryEntity("fetchfieldentry");
        DynamicObjectCollection relationEntry = this.getModel().getEntryEntity("relationentry");
        // Filled by checkFetchFieldEntry with the fetch field items, then reused by the used and
        // cycle checks.
        List<Long> fetchItemIds = new ArrayList<>(10);

        // 取数字段分录检查
        if (checkFetchFieldEntry(view, fieldEntry, relationEntry, fetchItemIds)) return true;

        // The configuration id and name identify this record to the helper checks.
        long configId = this.getModel().getDataEntity().getLong("id");
        String configName = this.getModel().getDataEntity().getString("name");
        // 1、校验 取数项目是否已被使用
        if (checkFetchItemUsed(view, fetchItemIds, configId)) return true;

        // 2、判断取数间接依赖
        List<String> relationItemIdList = new ArrayList<>(10);
        // Collects the fetch item ids that relation rows depend on, splitting values such as "a;b"
        // into separate ids.
        for (DynamicObject param : relationEntry) {
            if (WTCStringUtils.equals(param.getString("valuetype"), ConditionValueTypeEnum.TYPE_FTITEM.getCode())) {
                String fetchItemId = param.getString("comparevalue");
                if (WTCStringUtils.isEmpty(fetchItemId)) {
                    continue;
                }
                if (fetchItemId.contains(";")) {
                    String[] itemsArr = fetchItemId.split(";");
                    Collections.addAll(relationItemIdList, itemsArr);
                } else {
                    relationItemIdList.add(fetchItemId);
                }
            }
        }
        // The cycle check runs only when some relation row depends on another item.
        if (!CollectionUtils.isEmpty(relationItemIdList)) {
            boolean itemCycle = checkFetchItemCycle(view, relationItemIdList, configId, configName, fetchItemIds);
            if (itemCycle) return true;
        }
        return false;
    }

    /**
     * 保存时条件类型校验 人员参数及从属组织参数 提示
     *
     * @param relationEntry 关联信息分录集合
     * @return true：不通过 false：通过
     */
    private boolean checkConditionType(DynamicObjectCollection relationEntry) {
        // The check applies only to database mode. A true result does not block the save: it leads
        // to a confirm that may continue it.
        String fetchMode = this.getModel().getDataEntity().getString("fetchmode");
        // 取数来源为 数据库 才进行校验
        if (WTCStringUtils.equals(FetchModeEnum.DATABASE.getCode(), fetchMode)) {
            boolean personFlag = false;
            boolean affiliationFlag = false;
            for (DynamicObject single : relationEntry) {
                String valueType = single.getString("valuetype");
                if (WTCStringUtils.equals(ConditionValueTypeEnum.TYPE_PERSON.getCode(), valueType)) {
                    personFlag = true;
                }
                if (WTCStringUtils.equals(ConditionValueTypeEnum.TYPE_AFFILIATION.getCode(), valueType)) {
                    affiliationFlag = true;
                }
            }
            // Both a person and an affiliation row are needed. Example: only a person row gives
            // true.
            if (!personFlag || !affiliationFlag) {
                return true;
            }
        }
        return false;
    }

    /**
     * 条件录入检查
     *
     * @param relationEntry 关联信息分录
     * @param view 视图
     * @return true：需阻断保存 false：无需阻断
     */
    private boolean checkConditionEntry(DynamicObjectCollection relationEntry, IFormView view) {
        // 必录项检查
        if (this.checkConditionEntryMustInput(view, relationEntry)) {
            return true;
        }
        return false;
    }

    /**
     * 关联信息分录项目的必填检查
     *
     * @param view          视图
     * @param relationEntry 关联信息分录
     * @return true：需阻断保存 false：无需阻断
     */
    private boolean checkConditionEntryMustInput(IFormView view, DynamicObjectCollection relationEntry) {
        // Row numbers start at 1 to match the grid.
        int index = 1;
        List<String> errMsgList = new ArrayList(10);
        DynamicObjectCollection fieldEntry = this.getModel().getEntryEntity("fetchfieldentry");
        // Fetch fields are always required; relations are required only in database mode.
        if (WTCCollections.isEmpty(fieldEntry)) {
            this.getView().showTipNotification(ResManager.loadKDString("请填写“取数字段”。", "RetrievalConfigEdit_33", "wtc-wtbd-formplugin"));
            return true;
        }
        String fetchMode = this.getModel().getDataEntity().getString("fetchmode");
        // 取数来源为 数据库 时“关联信息”为必填
        if (WTCStringUtils.equals(FetchModeEnum.DATABASE.getCode(), fetchMode)) {
            if (WTCCollections.isEmpty(relationEntry)) {
                this.getView().showTipNotification(ResManager.loadKDString("请填写“关联信息”。", "RetrievalConfigEdit_28", "wtc-wtbd-formplugin"));
                return true;
            }
        }

        // Rows with "is null" or "is not null" skip the check but still advance the row counter,
        // so later rows keep their grid number.
        for (DynamicObject entryObj : relationEntry) {
            String compareType = entryObj.getString("comparetype");
            // 判断条件为"是为空"和"是不为空"时,校验跳过
            if (WTCStringUtils.equals(RuleOperatorEnum.IS_NULL.getName(), compareType) || WTCStringUtils.equals(RuleOperatorEnum.IS_NOT_NULL.getName(), compareType)) {
                index++;
            } else {
                Map<String, String> entryFieldMap = this.assembleEntryFieldMap(entryObj);
                String errMsg = this.checkIsNull(entryFieldMap, index++);
                if (WTCStringUtils.isNotEmpty(errMsg)) {
                    errMsgList.add(errMsg);
                }
            }
        }

        // All missing-field messages are joined with CRLF and shown in one tip.
        if (!WTCCollections.isEmpty(errMsgList)) {
            StringBuilder msgSb = new StringBuilder();
            for (String msg : errMsgList) {
                if (msgSb.length() == 0) {
                    msgSb.append(msg);
                } else {
                    msgSb.append("\r\n").append(msg);
                }
            }
            // 提示
            view.showTipNotification(msgSb.toString());
            return true;
        }

        return false;
    }

    /**
     * A LinkedHashMap keeps the field order condition, value type, value, so missing names are
     * listed in that order.
     */
    private Map<String, String> assembleEntryFieldMap(DynamicObject entryObj) {
        // 比较值 & 值类型 为必填，但 固定值 比较值有可能为 0 & false
        Map<String, String> dataMap = new LinkedHashMap<>(16);
        dataMap.put("condition", entryObj.getString("condition"));
        dataMap.put("valuetype", entryObj.getString("valuetype"));
        dataMap.put("comparevalue", entryObj.getString("comparevalue"));

        return dataMap;
    }

    /**
     * Returns an empty string when nothing is missing. Example: row 2 missing value type and value
     * gives one message naming both, joined by '，'.
     */
    private String checkIsNull(Map<String, String> entryFieldMap, int index) {
        StringBuilder errMsgSb = new StringBuilder();
        for (Map.Entry<String, String> entry : entryFieldMap.entrySet()) {
            if (WTCStringUtils.isEmpty(entry.getValue())) {
                if (errMsgSb.length() == 0) {
                    errMsgSb.append(RetrievalConditionEntryFieldEnum.getDesc(entry.getKey()));
                } else {
                    errMsgSb.append('，').append(RetrievalConditionEntryFieldEnum.getDesc(entry.getKey()));
                }
            }
        }
        // The 1-based row number and the joined names fill the message's two placeholders.
        if (errMsgSb.length() > 0) {
            return MessageFormat.format(ResManager.loadKDString("关联信息第{0}行以下字段不能为空：{1}", "RetrievalConfigEdit_15", "wtc-wtbd-formplugin"), index, errMsgSb.toString());
        }
        return errMsgSb.toString();
    }

    /**
     * 检查取数项目是否被使用
     *
     * @param view          视图
     * @param fetchItemIds  取数项目ids
     * @param configId      取数配置id
     * @return      true：需阻断保存 false：不阻断
     */
    private boolean checkFetchItemUsed(IFormView view, List<Long> fetchItemIds, long configId) {
        // The helper checks all fetch field items against this configuration's id.
        RetrievalItemCheckResultVo retrievalItemCheckResultVo = RetrievalConfigHelper.checkBatchFetchItemEnableByIds(fetchItemIds, configId);
        // Only the result code "3" blocks the save; the item list returned is shown in the
        // message.
        if (WTCStringUtils.equals("3", retrievalItemCheckResultVo.getResult())) {
            view.showErrorNotification(MessageFormat.format(ResManager.loadKDString("存在以下取数项目已经被使用：{0}，保存失败。", "RetrievalConfigEdit_13", "wtc-wtbd-formplugin"), retrievalItemCheckResultVo.getFetchItemList()));
            return true;
        }
        return false;
    }

    /**
     * 检查取数配置循环依赖
     *
     * @param view               视图
     * @param relationItemIdList 前端选择项目
     * @param configId           取数配置id
     * @param configName         取数配置名称
     * @param fetchItemIds       取数项目id
     * @return 是否存在循环依赖
     */
    private boolean checkFetchItemCycle(IFormView view, List<String> relationItemIdList, long configId, String configName, List<Long> fetchItemIds) {
        // 被依赖的取数项目的取数配置是否存在循环引用
        RetrievalItemCheckResultVo result = RetrievalConfigHelper.checkFetchConfigItemCycle(configId, configName, relationItemIdList, fetchItemIds);
        // Only result code "1" reports a cycle; the item names are shown bracketed by
        // assembleFetchItemStr.
        if (WTCStringUtils.equals("1", result.getResult())) {
            String fetchItemStr = assembleFetchItemStr(result.getFetchItemList());
            view.showErrorNotification(MessageFormat.format(ResManager.loadKDString("取数配置{0}存在循环依赖，请检查取数配置，并修改。", "RetrievalConfigEdit_12", "wtc-wtbd-formplugin"), fetchItemStr));
            return true;
        }
        return false;
    }

    /**
     * 检查取数字段分录
     *
     * @param view               视图
     * @param fieldEntry         取数字段分录
     * @param relationEntry      关联信息分录
     * @param fetchItemIds 取数项目id
     * @return true：需阻断保存 false：不阻断
     */
    private boolean checkFetchFieldEntry(IFormView view, DynamicObjectCollection fieldEntry, DynamicObjectCollection relationEntry, List<Long> fetchItemIds) {
        // Flags a fetch field item that also appears among a fetch-item relation row's ids, so an
        // item that feeds this configuration does not also depend on it.
        boolean hasCycle = false;
        String message = "";
        // Each fetch field row is compared with every relation row; the first match stops the
        // inner loop.
        for (DynamicObject dynamicObject : fieldEntry) {
            for (DynamicObject relationObject : relationEntry) {
                long fetchItem = dynamicObject.getLong("fetchitem.id");//取数字段的取数项目
                String filterFetchItem = relationObject.getString("comparevalue"); //关联取数id

                if (WTCStringUtils.equals(relationObject.getString("valuetype"), ConditionValueTypeEnum.TYPE_FTITEM.getCode())) {
                    // A multi-id value such as "a;b" holds several items.
                    if (WTCStringUtils.isNotEmpty(filterFetchItem) && Arrays.asList(filterFetchItem.split(";")).contains(String.valueOf(fetchItem))) {
                        message = relationObject.getString("comparevaluetext");
                        hasCycle = true;
                        break;
                    }
                }
            }
            if (hasCycle) {
                view.showErrorNotification(MessageFormat.format(ResManager.loadKDString("取数项目:[{0}]，循环依赖的数据不能进行保存。", "RetrievalConfigEdit_9", "wtc-wtbd-formplugin"), message));
                return true;
            }
            // Rows that pass add their item id for the later checks; once a row fails, the method
            // returns and the list stays incomplete.
            fetchItemIds.add(dynamicObject.getLong("fetchitem.id"));
        }
        return false;
    }

    /**
     * 组装取数项目
     *
     * @param fetchItemList 取数项目
     * @return 组装好的取数项目字符串
     */
    private String assembleFetchItemStr(List<String> fetchItemList) {
        // Example: ["A","B"] becomes "【A】【B】"; an empty list gives "".
        StringBuilder sb = new StringBuilder();
        if (!CollectionUtils.isEmpty(fetchItemList)) {
            fetchItemList.stream().forEach(item -> {
                sb.append('【').append(item).append('】');
            });
        }
        return sb.toString();
    }

    /**
     * 取数项目拦截
     *
     * @param data      变更数据
     * @param fieldMark 字段标识
     */
    private void setFetchItemDataStatus(ChangeData data, String fieldMark) {
        // seq is 1-based, so seq 3 means row index 2.
        int rowIndex = Integer.parseInt(data.getDataEntity().getString("seq")) - 1;
        String filterCheck = this.getView().getPageCache().get(fieldMark + "_filterCheck_" + rowIndex);
        // The per-row flag alternates: the first change on a row sets "1" and writes the new value
        // back, and the next change on that row only clears the flag.
        if (!WTCStringUtils.equals(filterCheck, "1")) {
            this.getView().getPageCache().put(fieldMark + "_filterCheck_" + rowIndex, "1");
            this.getModel().beginInit();
            if (StringUtils.equals(fieldMark, "fetchitem")) {
                this.getModel().setValue(fieldMark, data.getNewValue(), rowIndex);
            } else {
                this.getModel().setValue(fieldMark, data.getOldValue(), rowIndex);
            }
            this.getModel().endInit();
        } else {
            // Putting null clears the flag, so the next change writes again.
            this.getView().getPageCache().put(fieldMark + "_filterCheck_" + rowIndex, null);
        }
    }

    /**
     * 灰度拦截
     *
     * @param args 操作事件
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // The form does not open while the retrieval grayscale switch reports closed; the cancel
        // message explains this.
        if (!WTCGrayscaleUtils.isRetrievalOpen()) {
            args.setCancel(true);
            args.setCancelMessage(SceneCfgKDString.grayscaleStatusIsClosed());
        }
    }

    /**
     * 判断字段是否是主键类型但实为字符串
     *
     * @param propertyCodeMap 字段集合
     * @param entityName      实体名
     * @param keyPath         字段路径
     */
    private boolean isIdText(Map<String, String> propertyCodeMap, String entityName, String keyPath) {
        // The path is checked in codeMap with any trailing ".id" removed, the same way
        // assembleSingleEntryRowData reads types.
        String dataType;
        if (keyPath.endsWith(".id")) {
            dataType = propertyCodeMap.get(keyPath.substring(0, keyPath.length() - 3));
        } else {
            dataType = propertyCodeMap.get(keyPath);
        }
        // A field counts only when it is typed Id in the map and its real data type on the entity
        // is TEXT.
        if (!WTCStringUtils.equals(ConditionFieldTypeEnum.TYPE_ID.getCode(), dataType)) {
            return false;
        } else {
            // 获取字符串的类型
            if (WTCDataTypeEnum.TEXT == RetrievalUtil.getTypePropertyDataTypeByPath(entityName, keyPath)) {
                return true;
            }
        }
        return false;
    }

}
