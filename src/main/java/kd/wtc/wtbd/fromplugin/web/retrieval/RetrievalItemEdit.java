/*
 * Drives the edit form for a retrieval item. It keeps field visibility, editability and required
 * flags in step with the chosen parent group, item type and retrieval way. It fills the
 * source-field dropdown from the chosen source entity's properties and builds the unique code from
 * numberx plus a prefix that depends on the group type. On save it checks the codes and required
 * fields and turns the dropdown-option rows into JSON in combofield; after load and after save it
 * rebuilds those rows from that JSON. Each lifecycle path calls parentChange before typeChange and
 * wayChange, because parentChange copies parentf7 into parent and wayChange reads parent.
 */
package kd.wtc.wtbd.fromplugin.web.retrieval;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbd.business.retrieval.RetrievalConfigHelper;
import kd.wtc.wtbd.business.retrieval.RetrievalItemHelper;
import kd.wtc.wtbd.business.retrieval.RetrievalUtil;
import kd.wtc.wtbd.business.retrieval.service.RetrievalMCConfig;
import kd.wtc.wtbd.common.constants.retrieval.RetrievalItemConstants;
import kd.wtc.wtbd.common.constants.scenecfg.SceneCfgKDString;
import kd.wtc.wtbd.common.enums.EnumInfo;
import kd.wtc.wtbs.business.util.BaseDataUtils;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCGrayscaleUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * 考勤取数项 - 编辑态表单
 */
public class RetrievalItemEdit extends HRDataBaseEdit implements BeforeF7SelectListener, RetrievalItemConstants {

    /**
     * The whole numberx value must match letters, digits and underscore, with at least one
     * character; "abc_1" passes and "a-b" fails.
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile("^[a-zA-Z0-9_]+$");
    /**
     * Also allows "$" because unicodeChange builds codes such as "CT$A$A$abc", and these must pass
     * the check on save.
     */
    private static final Pattern UNICODE_PATTERN = Pattern.compile("^[a-zA-Z0-9_$]+$");

    /**
     * 方法说明：复制新增后操作
     *
     * @param event event
     */
    @Override
    public void afterCopyData(EventObject event) {
        super.afterCopyData(event);
        //清空预置分组及需重新处理的内容
        clearPresetData();
        // Refreshes visibility in the same order as afterBindData: parentChange first, since it
        // sets parent, which wayChange reads. Passing false keeps the copied uniquecode from being
        // cleared here; it is cleared explicitly just below.
        parentChange();
        typeChange();
        wayChange(false);
        // uniquecode, config, multiple, dateformat and combofield are cleared so the copy does not
        // carry them over; fillUnicode rebuilds uniquecode from numberx on save.
        this.getModel().setValue("uniquecode", null);
        this.getModel().setValue("config", null);
        this.getModel().setValue("multiple", null);
        this.getModel().setValue("dateformat", null);
        this.getModel().setValue("combofield", null);
        // afterBindData hides the source fields only when sourcetag is "2", so setting "1" means a
        // copy is never treated as a scene-added item.
        this.getModel().setValue("sourcetag", "1");
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObject belongObjDy = dataEntity.getDynamicObject("belongobj");
        if (belongObjDy != null) {
            String belongObjId = belongObjDy.getString("id");
            // The field number comes from the "retrievalItemFieldNumber" custom parameter; when it
            // is null, both number and fieldlist become null, and the extra "id" option is added
            // only when the parameter is exactly "id".
            String fieldNumber = (String) this.getView().getFormShowParameter()
                    .getCustomParam("retrievalItemFieldNumber");
            this.setFieldComboItem(belongObjId, fieldNumber);
            this.getModel().setValue("number", fieldNumber);
            this.getModel().setValue("fieldlist", fieldNumber);
        }
    }

    /**
     * 在绑定完数据后触发
     *
     * @param e
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 设置取数配置版本更新保存按钮状态
        String isUpgradeSuccessStr = (String) this.getView().getFormShowParameter()
                .getCustomParam("isUpgradeSuccess");
        // The save button is enabled only when the isUpgradeSuccess custom parameter equals
        // "true"; any other value leaves it disabled.
        boolean isUpgradeSuccess = HRStringUtils.equals("true", isUpgradeSuccessStr);
        this.getView().setEnable(isUpgradeSuccess, "btnsave");
        // 修改查询+初始化
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // The F7 control edits parentf7, and parentChange copies parentf7 back into parent, so the
        // stored parent must be loaded into parentf7 first or parentChange would wipe it.
        DynamicObject groupDy = dataEntity.getDynamicObject("parent");
        dataEntity.set("parentf7", groupDy);
        this.getView().updateView("parentf7");
        this.parentChange();
        this.typeChange();
        this.wayChange(false);

        //数据权限相关初始化
        String assignType = this.getModel().getDataEntity().getString("assigntype");
        if (HRStringUtils.isEmpty(assignType)) {
            // An empty assigntype defaults to "1" directly on the data entity, so the form is not
            // marked as changed.
            this.getModel().getDataEntity().set("assigntype", "1");
        }
        this.assignTypeChange();

        //数据引用校验
        checkRef(dataEntity, dataEntity.getPkValue());

        // 下拉项编辑按钮控制
        boolean hasComboField = setComboField();
        // setComboField has already rebuilt the option rows from the stored JSON; the panel is
        // shown only when the type is enum and combofield is not empty.
        this.getView().setVisible(hasComboField, "comboap");

        // 场景添加的字段隐藏来源实体和来源字段
        if (!HRStringUtils.equals("0", String.valueOf(dataEntity.getPkValue()))
                && Objects.isNull(this.getModel()
                .getValue("belongobj"))
                && WTCStringUtils.equals("2", dataEntity.getString("sourcetag"))) {
            // Applies only to a saved item (pk not "0") with no source entity and sourcetag "2".
            // The CACHE_FROM_SCENE flag tells beforeDoOperation to copy numberx into number and to
            // skip the required source checks.
            this.getView().setVisible(Boolean.FALSE, "belongobj", "fieldlist");
            this.<BasedataEdit>getControl("belongobj").setMustInput(false);
            this.<ComboEdit>getControl("fieldlist").setMustInput(false);
            getPageCache().put("CACHE_FROM_SCENE", "true");
        }

        // The setValue calls made while initializing would otherwise mark a freshly opened record
        // as changed.
        this.getModel().setDataChanged(false);
    }

    /**
     * Runs up to three checks in turn and stops at the first hit: references from
     * wtbd_scenefieldcfg, use in item configs, and formula use by uniquecode. Any hit makes the
     * identity fields read-only.
     */
    private void checkRef(DynamicObject dataEntity, Object id) {

        // An unsaved record has pk 0 and cannot be referenced yet.
        if (HRStringUtils.equals("0", String.valueOf(id))) {
            return;
        }
        boolean isRef = false;

        // Asks for the references of a single id; the result map is keyed by that same id object.
        Map<Object, BaseDataCheckRefrenceResult> referenceMap = BaseDataUtils.existReferences("wtbd_scenefieldcfg", new Object[]{id});
        if (null != referenceMap && referenceMap.containsKey(id)) {
            BaseDataCheckRefrenceResult refResult = referenceMap.get(id);
            if (refResult != null && refResult.isRefence()) {
                isRef = true;
            }

        }

        if (!isRef) {
            // The config lookup runs only when no scene reference was found; it is keyed by the id
            // as a string.
            Map<String, String> queryUsedItemConfigMap = RetrievalConfigHelper.queryUsedItemConfigMap(Stream.of(String.valueOf(id)).collect(Collectors.toSet()));
            if (queryUsedItemConfigMap.containsKey(String.valueOf(id))) {
                isRef = true;
            }
        }

        // The formula check is possible only when a unique code exists; it sends a one-entry map
        // of id to code.
        if (!isRef && HRStringUtils.isNotEmpty(dataEntity.getString("uniquecode"))) {
            Map<Long, String> idToUnicodeMap = new HashMap<>(1);
            idToUnicodeMap.put(dataEntity.getLong("id"), dataEntity.getString("uniquecode"));
            Map<Long, String> idToFormulaSetNameMap = RetrievalItemHelper.checkUsedByFormula(idToUnicodeMap);
            if (idToFormulaSetNameMap.containsKey(dataEntity.getLong("id"))) {
                isRef = true;
            }
        }

        if (isRef) {
            // btnsave is not part of this list, so a referenced item can still be saved with its
            // other fields.
            this.getView().setEnable(Boolean.FALSE, "numberx", "parentf7", "way", "type", "belongobj", "fieldlist", "scale", "tailprocessing", "uniquecode",
                    "description", "assigntype", "applyorg");
        }
    }

    /**
     * 加载数据后,来源实体和来源字段赋值
     *
     * @param evt
     **/
    @Override
    public void afterLoadData(EventObject evt) {
        // The dropdown options are not stored with the record, so they are rebuilt from the source
        // entity. The stored number is then selected; if number is "id", the extra "id" option
        // makes it selectable.
        super.afterLoadData(evt);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObject belongObjDy = dataEntity.getDynamicObject("belongobj");
        if (belongObjDy != null) {
            String belongObjId = belongObjDy.getString("id");
            String number = dataEntity.getString("number");
            this.setFieldComboItem(belongObjId, number);
            this.getModel().setValue("fieldlist", number);
            // Resets the changed flag that the setValue of fieldlist would otherwise leave set.
            this.getModel().setDataChanged(false);
        }
    }

    /**
     * 注册F7父级选择事件
     *
     * @param event event
     */
    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        BasedataEdit parentEdit = getControl("parentf7");
        // Only parentf7 gets this listener, yet beforeF7Select still checks the key because the
        // same handler could serve other controls.
        parentEdit.addBeforeF7SelectListener(this);
    }

    /**
     * F7父级选择过滤
     *
     * @param event
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        BasedataEdit edit = (BasedataEdit) event.getSource();
        String key = edit.getKey();
        if (HRStringUtils.equals("parentf7", key)) {
            ListShowParameter listShowParameter = (ListShowParameter) event.getFormShowParameter();
            // The parent list is limited to category 2 or 3, grouptype 1 or 2, groups not hidden
            // by the default retrieval config, groups that are not system preset, and enabled
            // groups. The last two rules match what clearPresetData drops.
            QFilter qFilter = new QFilter("category", "in", Stream.of("2", "3").collect(Collectors.toList()));
            qFilter.and(new QFilter("grouptype", "in", Stream.of("1", "2").collect(Collectors.toList())));
            qFilter.and(new QFilter("id", "not in", RetrievalMCConfig.defaultConfig().getHiddenRetrievalGroupIds()));
            qFilter.and(new QFilter("issyspreset", "=", Boolean.FALSE));
            qFilter.and(new QFilter("enable", "=", "1"));
            event.getCustomQFilters().add(qFilter);
            listShowParameter.setFormId("bos_listf7");
        }
    }

    /**
     * 字段值改变 特殊处理
     *
     * @param args
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        // Dispatches on the changed property's name; only the keys listed below have handling.
        String evtKey = args.getProperty().getName();
        if (HRStringUtils.equals("type", evtKey)) {
            this.typeChange();
        } else if (HRStringUtils.equals("way", evtKey)) {
            this.wayChange(true);
        } else if (HRStringUtils.equals("numberx", evtKey)) {
            String number = this.getModel().getDataEntity().getString("numberx");
            if (HRStringUtils.isNotEmpty(number)) {
                // An invalid code is cleared and the handler returns before the parent sync and
                // the number update run.
                if (!this.validateParamCode(number)) {
                    this.getView().showTipNotification(ResManager
                            .loadKDString("编码仅支持输入字母、数字、下划线，请调整。", "RetrievalItemEdit_0", "wtc-wtbd-formplugin"));
                    this.getModel().setValue("numberx", null);
                    this.getView().updateView("numberx");
                    return;
                }
                // Rebuilds uniquecode from numberx on every valid edit, overwriting any unique
                // code typed earlier.
                this.unicodeChange();
            }
            DynamicObject groupDy = this.getModel().getDataEntity().getDynamicObject("parentf7");
            this.getModel().getDataEntity().set("parent", groupDy);
            // number follows numberx when there is no parent or the group type is "2"; under a
            // control group (type "1"), number comes from the fieldlist branch instead.
            if (null == groupDy || HRStringUtils.equals("2", groupDy.getString("grouptype"))) {
                this.getModel().setValue("number", this.getModel().getDataEntity().getString("numberx"));
            }
        } else if (HRStringUtils.equals("parentf7", evtKey)) {
            this.parentChange();
            this.typeChange();
            this.wayChange(false);
            // unicodeChange runs after parentChange has synced parent, so the prefix follows the
            // new group; for example, numberx "abc" under a group of type "1" gives "CT$A$A$abc".
            this.unicodeChange();
        } else if ("belongobj".equals(evtKey)) { //选择来源实体清空来源字段
            Object newValue = null;
            // The new value is taken from the first change-set entry; with no entry it stays null.
            if (WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0).isPresent()) {
                newValue = WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0)
                        .get()
                        .getNewValue();
            }
            DynamicObject belongObjDy = (DynamicObject) newValue;

            ComboEdit comboEdit = this.getControl("fieldlist");
            // Removing the source entity empties both the options and the selected field.
            if (belongObjDy == null) {
                comboEdit.setComboItems(Lists.newArrayList());
                this.getModel().setValue("fieldlist", null);
                return;
            }
            // Reloads the options without the extra "id" item and clears the old selection, which
            // may not exist on the new entity.
            this.setFieldComboItem(belongObjDy.getString("id"), null);
            this.getModel().setValue("fieldlist", null);
        } else if ("fieldlist".equals(evtKey)) {
            Object newValue = null;
            if (WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0).isPresent()) {
                newValue = WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0)
                        .get()
                        .getNewValue();
            }
            String fieldNumber = (String) newValue;
            // An empty selection leaves number and type at their previous values.
            if (HRStringUtils.isEmpty(fieldNumber)) {
                return;
            }

            DynamicObject dataEntity = this.getModel().getDataEntity();
            DynamicObject dynamicObject = dataEntity.getDynamicObject("belongobj");
            String belongObjId = dynamicObject.getString("id");
            IDataEntityProperty property = null;
            // If the entity fails to load or the field name is not one of its properties, nothing
            // changes.
            MainEntityType dataEntityType = getMainEntityType(belongObjId);
            if (null != dataEntityType) {
                DataEntityPropertyCollection properties = dataEntityType.getProperties();
                property = properties.get(fieldNumber);
            }
            if (null == property) {
                return;
            }
            // number takes the property name, and type is derived from the property class and then
            // locked, so it stays consistent with the chosen field.
            this.getModel().setValue("number", property.getName());
            String fieldType = this.getFieldTypeFromProperty(property, property.getName());
            this.getModel().setValue("type", fieldType);
            this.getView().setEnable(Boolean.FALSE, "type");
        } else if ("assigntype".equals(evtKey)) { //控制数据权限
            this.assignTypeChange();
        }

    }

    private MainEntityType getMainEntityType(String belongObjId) {
        MainEntityType dataEntityType = null;
        try {
            // Any exception while resolving the entity yields null, which callers treat as no
            // entity: an empty option list or an ignored field selection.
            dataEntityType = RetrievalUtil.getDataEntityType(belongObjId);
        } catch (Exception e) {
            //获取实体失败时返回null
        }
        return dataEntityType;
    }

    private String getFieldTypeFromProperty(IDataEntityProperty property, String propertyName) {
        // The "id" field always maps to dynamicObject, whatever its property class.
        if (WTCStringUtils.equals("id", propertyName)) {
            return "dynamicObject";
        }

        String fieldType;
        // Classes are tested in this order and the first match wins; unlisted classes fall back to
        // "string". For example, a DecimalProp gives "number" and a ComboProp gives "enum", which
        // makes the option-editing panel eligible.
        if (property instanceof TimeProp) {
            fieldType = "number";
        } else if (property instanceof BooleanProp) {
            fieldType = "boolean";
        } else if (property instanceof TextProp || property instanceof AdminDivisionProp) {
            fieldType = "string";
        } else if (property instanceof ComboProp) {
            fieldType = "enum";
        } else if (property instanceof DateTimeProp) {
            fieldType = "date";
        } else if (property instanceof DecimalProp) {
            fieldType = "number";
        } else if (property instanceof BasedataProp) {
            fieldType = "dynamicObject";
        } else {
            fieldType = "string";
        }
        return fieldType;
    }

    /**
     * 编码校验
     *
     * @param paramCode 编码
     * @return boolean
     */
    private boolean validateParamCode(String paramCode) {
        Matcher matcher = NUMBER_PATTERN.matcher(paramCode);
        // matches() tests the whole string, so one bad character anywhere fails it.
        return matcher.matches();
    }

    private boolean validateUnicode(String paramCode) {
        Matcher matcher = UNICODE_PATTERN.matcher(paramCode);
        return matcher.matches();
    }

    /**
     * 项目类型切换
     */
    private void typeChange() {
        // 项目类型
        String itemType = this.getModel().getDataEntity().getString("type");
        // For number items, scale and tailprocessing default to "1" only when they are null, so
        // user choices survive. Other types null both, so no precision settings are saved for
        // them.
        if (HRStringUtils.equals("number", itemType)) {
            if (this.getModel().getDataEntity().get("scale") == null) {
                this.getModel().getDataEntity().set("scale", "1");
            }
            if (this.getModel().getDataEntity().get("tailprocessing") == null) {
                this.getModel().getDataEntity().set("tailprocessing", "1");
            }
            this.getView().setVisible(Boolean.TRUE, "scale", "tailprocessing");
        } else {
            this.getModel().getDataEntity().set("scale", null);
            this.getModel().getDataEntity().set("tailprocessing", null);
            this.getView().setVisible(Boolean.FALSE, "scale", "tailprocessing");
        }
        // These values were written straight to the data entity, so they are pushed to the screen
        // explicitly here.
        this.getView().updateView("scale");
        this.getView().updateView("tailprocessing");

        // 下拉项编辑
        String comboField = this.getModel().getDataEntity().getString("combofield");
        this.getView()
                .setVisible(HRStringUtils.equals(itemType, "enum") && HRStringUtils.isNotEmpty(comboField),
                        "comboap");
    }

    /**
     * 取数方式
     *
     * @param canClear
     */
    private void wayChange(boolean canClear) {
        //  取数方式
        String way = this.getModel().getDataEntity().getString("way");
        //父级
        DynamicObject groupDy = this.getModel().getDataEntity().getDynamicObject("parent");
        // 公式分组下控制唯一标识显示及必填
        if (HRStringUtils.equals("2", way) && null != groupDy &&
                HRStringUtils.equals("2", groupDy.getString("grouptype"))) {
            // uniquecode is visible and required only when way is "2" and the parent group type is
            // "2". Otherwise it is hidden and cleared only when canClear is true, which
            // propertyChanged passes only when the user changes way; load, copy and parent changes
            // keep the stored code.
            this.getView().setVisible(Boolean.TRUE, "uniquecode");
            ((FieldEdit) this.getControl("uniquecode")).setMustInput(true);
        } else {
            this.getView().setVisible(Boolean.FALSE, "uniquecode");
            if (canClear) {
                this.getModel().setValue("uniquecode", null);
            }
            ((FieldEdit) this.getControl("uniquecode")).setMustInput(false);
        }
    }

    /**
     * 父级改变
     */
    private void parentChange() {
        //父级
        DynamicObject groupDy = this.getModel().getDataEntity().getDynamicObject("parentf7");
        // Keeps the stored parent in sync with the F7 helper field before the group type is read.
        this.getModel().getDataEntity().set("parent", groupDy);
        if (null != groupDy) {
            //父级分组的分组类型
            String groupType = groupDy.getString("grouptype");
            //父级项目的“分组类型”=控制分组，则“数值小数位”、“尾数处理”隐藏，“来源实体”、“来源字段”显示且其必填字段标识勾选。“项目类型”=只读。
            if (HRStringUtils.equals(groupType, "1")) {
                // Under a group of type "1", the precision fields are hidden, source entity and
                // field become required, and type is locked because it is derived from the chosen
                // field.
                this.getView().setVisible(Boolean.FALSE, "scale", "tailprocessing");
                this.getView().setVisible(Boolean.TRUE, "belongobj", "fieldlist");
                this.<BasedataEdit>getControl("belongobj").setMustInput(true);
                this.<ComboEdit>getControl("fieldlist").setMustInput(true);
                this.getView().setEnable(Boolean.FALSE, "type");
            } else {
                // 其他分组类型
                parentChangeNotControlGroupType();
            }
        } else {
            // 无父级
            parentChangeNotControlGroupType();
        }
        // Refreshes every control whose state or value may have changed on either branch.
        this.getView().updateView("parent");
        this.getView().updateView("type");
        this.getView().updateView("way");
        this.getView().updateView("belongobj");
        this.getView().updateView("fieldlist");
    }

    /**
     * 父级非控制分组时的处理
     */
    private void parentChangeNotControlGroupType() {
        // Clears the source entity, so items outside a control group never keep one, and makes
        // type editable again.
        this.getModel().setValue("belongobj", null);
        this.getView().setEnable(Boolean.TRUE, "type");
        this.getView().setVisible(Boolean.TRUE, "scale", "tailprocessing");
        this.getView().setVisible(Boolean.FALSE, "belongobj", "fieldlist");
        this.<BasedataEdit>getControl("belongobj").setMustInput(false);
        this.<ComboEdit>getControl("fieldlist").setMustInput(false);
    }

    /**
     * 来源字段赋值来源实体属性
     *
     * @param belongObjId 来源实体Id
     */
    private void setFieldComboItem(String belongObjId, String fieldNumber) {
        // Collects only properties that are instances of a MATCHED_FIELDLIST_TYPE class and have a
        // display name and a non-empty name other than "id". Each option shows the display name
        // and stores the property name.
        List<ComboItem> comboItemList = new ArrayList<>(10);
        MainEntityType dataEntityType = getMainEntityType(belongObjId);
        if (null != dataEntityType) {
            DataEntityPropertyCollection properties = dataEntityType.getProperties();
            for (IDataEntityProperty property : properties) {
                LocaleString displayName = property.getDisplayName();
                String name = property.getName();
                boolean isNormalProp = Arrays.stream(MATCHED_FIELDLIST_TYPE)
                        .anyMatch(typeClz -> typeClz.isInstance(property));
                if (isNormalProp && null != displayName && HRStringUtils.isNotEmpty(name) &&
                        !"id".equals(name)) {
                    comboItemList.add(new ComboItem(displayName, name));
                }
            }
        }

        // 字段编码为id时，字段列表添加id
        if (HRStringUtils.equals("id", fieldNumber)) {
            comboItemList.add(new ComboItem(new LocaleString("id"), "id"));
        }

        ComboEdit comboEdit = this.getControl("fieldlist");
        // Replaces the whole option list; with no entity and no "id" number, the list is empty.
        comboEdit.setComboItems(comboItemList);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Only the save operation is checked; the other operations pass through unchanged.
        if ("save".equals(operateKey)) {
            // 编码=录入框的值
            String cacheFromScene = getPageCache().get("CACHE_FROM_SCENE");
            // Scene-added items hide fieldlist, so their number is taken from numberx.
            if (WTCStringUtils.equals("true", cacheFromScene)) {
                getModel().setValue("number", getModel().getDataEntity().getString("numberx"));
            }
            // 唯一标识为空，则按编码生成唯一标识
            fillUnicode();
            // 唯一标识校验
            String unicode = this.getModel().getDataEntity().getString("uniquecode");
            // The check runs after fillUnicode, so generated codes are checked too. Cancelling
            // here does not return, so the required-field checks below still run.
            if (HRStringUtils.isNotEmpty(unicode) && !validateUnicode(unicode)) {
                this.getView().showTipNotification(ResManager.loadKDString("唯一标识码仅支持输入字母、数字、下划线、“$”，请修改。", "RetrievalItemEdit_1", "wtc-wtbd-formplugin"));
                args.setCancel(true);
            }

            // 父级
            DynamicObject groupDy = this.getModel().getDataEntity().getDynamicObject("parent");
            // Missing labels are joined with "、"; when both are missing, the message lists
            // “来源实体”、“来源字段”.
            boolean isControlType = null != groupDy && HRStringUtils.equals("1", groupDy.getString("grouptype"));
            List<String> list = Lists.newArrayListWithExpectedSize(3);

            // 非场景添加的控制类型项目的“来源实体”“来源字段”为必填
            if (isControlType && !HRStringUtils.equals("true", cacheFromScene)) {
                if (Objects.isNull(this.getModel().getValue("belongobj"))) {
                    list.add(ResManager.loadKDString("“来源实体”", "RetrievalItemEdit_4", "wtc-wtbd-formplugin"));
                }
                if (HRStringUtils.isEmpty((String) this.getModel().getValue("fieldlist"))) {
                    list.add(ResManager.loadKDString("“来源字段”", "RetrievalItemEdit_5", "wtc-wtbd-formplugin"));
                }
            }
            //如果存在数据提示数据内容
            if (WTCCollections.isNotEmpty(list)) {
                String error = String.join("、", list);
                this.getView().showTipNotification(
                        MessageFormat.format(ResManager.loadKDString("请按要求填写{0}。", "RetrievalItemEdit_6", "wtc-wtbd-formplugin"), error));
                args.setCancel(true);
            }

            // 下拉项编辑存储
            String paramsType = this.getModel().getDataEntity().getString("type");
            String comboField = this.getModel().getDataEntity().getString("combofield");
            // With no option rows, save is blocked only if combofield already held options.
            // Otherwise it returns without changing combofield.
            if (HRStringUtils.equals(paramsType, "enum")) {
                DynamicObjectCollection colls = this.getModel().getEntryEntity("comboentryentity");
                if (WTCCollections.isEmpty(colls)) {
                    // 项目类型为下拉项，已编辑下拉项，后删除下拉项
                    if (HRStringUtils.isNotEmpty(comboField)) {
                        this.getView().showErrorNotification(ResManager.loadKDString("“下拉项”不能为空，请填写。", "RetrievalItemEdit_11", "wtc-wtbd-formplugin"));
                        args.setCancel(true);
                        return;
                    }
                    return;
                }
                List<EnumInfo> enumList = Lists.newArrayListWithCapacity(10);
                // Each row needs both a title and a value. A row equal to an earlier one, by
                // EnumInfo equality, also cancels the save, and the first problem stops the loop.
                for (DynamicObject dy : colls) {
                    String comboTitle = dy.getString("combotitle");
                    String comboValue = dy.getString("combovalue");
                    if (HRStringUtils.isEmpty(comboValue) || HRStringUtils.isEmpty(comboTitle)) {
                        this.getView()
                                .showTipNotification(ResManager.loadKDString("请按要求填写下拉项。", "RetrievalItemEdit_8", "wtc-wtbd-formplugin"));
                        args.setCancel(true);
                        return;
                    } else {
                        EnumInfo info = new EnumInfo(comboTitle, comboValue);
                        //下拉项重复，提示
                        if (enumList.contains(info)) {
                            this.getView()
                                    .showTipNotification(ResManager.loadKDString("下拉标题重复。", "RetrievalItemEdit_9", "wtc-wtbd-formplugin"));
                            args.setCancel(true);
                            return;
                        } else {
                            enumList.add(info);
                        }
                    }
                }
                String comboFieldStr = SerializationUtils.toJsonString(enumList);
                // The serialized JSON is limited to 2000 characters; an oversized list cancels the
                // save before combofield is written.
                if (HRStringUtils.isNotEmpty(comboFieldStr) && comboFieldStr.length() > 2000) {
                    this.getView()
                            .showErrorNotification(
                                    ResManager.loadKDString("下拉项数据量过大，请删减。", "RetrievalItemEdit_10", "wtc-wtbd-formplugin"));
                    args.setCancel(true);
                    return;
                }
                this.getModel().setValue("combofield", SerializationUtils.toJsonString(enumList));

                // 其他项目类型
            } else {
                // For any non-enum type, stale option JSON is dropped.
                if (HRStringUtils.isNotEmpty(comboField)) {
                    this.getModel().setValue("combofield", null);
                }
            }
        }
    }

    /**
     * 如果唯一标识为空，则按编码生成唯一标识
     */
    private void fillUnicode() {
        String unicode = this.getModel().getDataEntity().getString("uniquecode");
        // A unique code that is already filled is kept as is.
        if (HRStringUtils.isNotEmpty(unicode)) {
            return;
        }
        this.unicodeChange();
    }

    /**
     * 额外编码，唯一标识改变
     */
    private void unicodeChange() {
        //额外编码
        String number = this.getModel().getDataEntity().getString("numberx");
        //父级项目
        DynamicObject groupDy = this.getModel().getDataEntity().getDynamicObject("parent");
        // With no parent, uniquecode becomes numberx unchanged, even when numberx is null. With a
        // parent and an empty numberx, the existing code is left alone.
        if (null == groupDy) {
            this.getModel().setValue("uniquecode", number);
            return;
        }
        if (HRStringUtils.isNotEmpty(number)) {
            String groupType = groupDy.getString("grouptype");
            //拼接
            // CT$A$A$number
            if (HRStringUtils.equals(groupType, "1")) {
                // For example, numberx "abc" gives "CT$A$A$abc" under a group of type "1" and
                // "FM$A$A$abc" under a group of type "2".
                this.getModel().setValue("uniquecode", "CT$A$A$" + number);
            }
            // FM$A$A$number
            else if (HRStringUtils.equals(groupType, "2")) {
                this.getModel().setValue("uniquecode", "FM$A$A$" + number);
            }
            //否则值等于number
            else {
                this.getModel().setValue("uniquecode", number);
            }
        }
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // The form refuses to open while the retrieval grayscale switch is off, and shows the
        // shared status message.
        if (!WTCGrayscaleUtils.isRetrievalOpen()) {
            args.setCancel(true);
            args.setCancelMessage(SceneCfgKDString.grayscaleStatusIsClosed());
        }
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        // Drops an inherited preset or disabled parent, as the F7 filter would.
        clearPresetData();
    }

    private void clearPresetData() {
        DynamicObject groupDy = this.getModel().getDataEntity().getDynamicObject("parent");
        // The parent is kept only when it is not system preset and its enable value is "1";
        // otherwise both parent and parentf7 become null.
        if (null != groupDy
                && (groupDy.getBoolean("issyspreset") || !HRStringUtils.equals("1", groupDy.getString("enable")))) {
            groupDy = null;
        }
        this.getModel().getDataEntity().set("parent", groupDy);
        this.getModel().getDataEntity().set("parentf7", groupDy);
        this.getView().updateView("parentf7");

        String way = this.getModel().getDataEntity().getString("way");
        // A way of "3" is not carried into new or copied data.
        if (HRStringUtils.equals("3", way)) {
            this.getModel().getDataEntity().set("way", null);
        }
    }

    private void assignTypeChange() {
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        String operateKey = args.getOperateKey();
        if (HRStringUtils.equals(operateKey, "save")) {
            // Rebuilds the option rows from the combofield JSON that was just saved, and resets
            // the changed flag.
            this.setComboField();
            this.getModel().setDataChanged(false);
        }
    }

    /**
     * 当存在下拉项值时 组装下拉项数据
     *
     * @return 是否存在下拉项
     */
    private boolean setComboField() {
        String paramsType = this.getModel().getDataEntity().getString("type");
        String comboField = this.getModel().getDataEntity().getString("combofield");
        // The rows are rebuilt only for enum items that have option JSON. JSON that fails to parse
        // gives an empty list, so the rows are cleared, yet true is still returned and the panel
        // stays visible.
        if (HRStringUtils.equals(paramsType, "enum") && HRStringUtils.isNotEmpty(comboField)) {
            List<EnumInfo> enumList;
            try {
                enumList = SerializationUtils.fromJsonStringToList(comboField, EnumInfo.class);
            } catch (Exception ignore) {
                //解析失败时按空列表处理
                enumList = Collections.emptyList();
            }
            setComboFieldEntry(enumList);
            return true;
        }
        return false;
    }

    /**
     * 组装下拉项
     *
     * @param enumList
     */
    private void setComboFieldEntry(List<EnumInfo> enumList) {
        //清空条目
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Old rows are always deleted. New rows are batch-created between beginInit and endInit,
        // and only when the list is not empty.
        model.deleteEntryData("comboentryentity");
        model.beginInit();
        TableValueSetter vs = new TableValueSetter();
        vs.addField("combotitle");
        vs.addField("combovalue");
        if (WTCCollections.isNotEmpty(enumList)) {
            for (EnumInfo enumInfo : enumList) {
                // Each row stores the option name in its string form as the title, and the option
                // value unchanged.
                vs.addRow(new Object[]{enumInfo.getName().toString(), enumInfo.getValue()});
            }
            model.batchCreateNewEntryRow("comboentryentity", vs);
        }
        model.endInit();

        this.getView().updateView("comboentryentity");
    }
}
