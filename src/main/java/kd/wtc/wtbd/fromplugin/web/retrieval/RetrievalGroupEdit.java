/*
 * Drives the edit form for retrieval group records stored in wtbd_retrievalgroup. Opening is
 * refused while the retrieval grayscale switch is off. After data binding, the form shows calctype
 * only for group type "2" and locks the main fields once the record has children. The parent
 * lookup is restricted by beforeF7Select, which registerListener hooks onto the parent control.
 * Property changes keep grouptype aligned with the parent and copy a validated numberx into
 * number, and save is cancelled when the parent's category or group type rules are broken.
 */
package kd.wtc.wtbd.fromplugin.web.retrieval;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbd.business.retrieval.service.RetrievalMCConfig;
import kd.wtc.wtbd.common.constants.scenecfg.SceneCfgKDString;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCGrayscaleUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;

public class RetrievalGroupEdit extends HRDataBaseEdit implements BeforeF7SelectListener {
    /**
     * Matches the whole string, which must be one or more letters, digits or underscores; for
     * example "ab_1" passes, while "a-b" and "" fail.
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile("^[a-zA-Z0-9_]+$");
    /**
     * Used by setEnable and beforeF7Select to look up child records of the current group.
     */
    private HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("wtbd_retrievalgroup");

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // Calctype visibility follows the loaded group type before setEnable may lock the fields.
        groupTypeChange();
        setEnable();
        // 重置单据修改标志
        getModel().setDataChanged(false);
    }

    @Override
    public void afterCopyData(EventObject event) {
        super.afterCopyData(event);
        // 复制时清空类属为"3"的类型
        String groupType = getModel().getDataEntity().getString("grouptype");
        // A copy of a group-type "3" record starts with an empty group type; copies of any other
        // type keep it.
        if (HRStringUtils.equals("3", groupType)) {
            getModel().getDataEntity().set("grouptype", null);
        }
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // The list plugin applies the same gate, so the switch blocks both forms.
        if (!WTCGrayscaleUtils.isRetrievalOpen()) {
            args.setCancel(true);
            args.setCancelMessage(SceneCfgKDString.grayscaleStatusIsClosed());
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        // Only save is checked; the three checks run in order, and the first one that fails shows
        // its own tip, cancels and returns.
        if ("save".equals(operateKey)) {
            // 类型类别为字段时，不允许保存
            DynamicObject dataEntity = this.getModel().getDataEntity();
            if (WTCStringUtils.equals(dataEntity.getString("parent.category"),"1")) {
                this.getView().showTipNotification(SceneCfgKDString.isFiledItem());
                args.setCancel(true);
                return;
            }
            // 类属为字段时，字段类型不允许修改，不允许保存
            String objType = dataEntity.getString("parent.grouptype");
            if ("3".equals(objType)) {
                this.getView().showTipNotification(SceneCfgKDString.isAttItem());
                args.setCancel(true);
                return;
            }
            // With no parent, the parent group type is null and this check is skipped; otherwise
            // the two must be equal, so parent "2" with child "1" is refused.
            if (objType != null &&!WTCStringUtils.equals(dataEntity.getString("grouptype"), objType)) {
                this.getView().showTipNotification(SceneCfgKDString.groupTypeDiff());
                args.setCancel(true);
                return;
            }
        }
    }
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // 注册监听事件
        BasedataEdit parent = (BasedataEdit) this.getControl("parent");
        // This plugin supplies the filter for the parent lookup through beforeF7Select.
        parent.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        DynamicObject dataEntity = getModel().getDataEntity();
        // A new record inherits the group type of a parent that is already set; an empty parent
        // type leaves grouptype as it was.
        String objType = dataEntity.getString("parent.grouptype");
        if (WTCStringUtils.isNotEmpty(objType)) {
            this.getModel().setValue("grouptype",objType);
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String propName = args.getProperty().getName();
        // 类别为类型从父级取类型属性，切换类别 类型切换
        if (propName.equals("parent")) {
            // The first row of the change set carries the new parent; an empty change set gives
            // null, and clearing the parent leaves grouptype unchanged.
            Object newValue = WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0).isPresent()
                    ? WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0).get().getNewValue() : null;
            DynamicObject parentDy = (DynamicObject) newValue;
            if (parentDy != null) {
                this.getModel().setValue("grouptype", parentDy.getString("grouptype"));
            }
        } else if (propName.equals("grouptype")) {
            // The mismatch here only shows a tip and keeps the value; the same mismatch is what
            // beforeDoOperation refuses on save.
            groupTypeChange();
            String objType = getModel().getDataEntity().getString("parent.grouptype");
            if (objType != null &&!WTCStringUtils.equals(getModel().getDataEntity().getString("grouptype"), objType)) {
                this.getView().showTipNotification(SceneCfgKDString.groupTypeDiff());
                return;
            }
        } else if (propName.equals("numberx")) {
            String number = getModel().getDataEntity().getString("numberx");
            // An empty numberx is allowed and still copied to number; an invalid code is cleared
            // and number is not updated in this pass.
            if (HRStringUtils.isNotEmpty(number) && !validateParamCode(number)) {
                getView().showTipNotification(ResManager.loadKDString("编码仅支持输入字母、数字、下划线，请调整。", "RetrievalItemEdit_0",
                        "wtc-wtbd-formplugin"));
                getModel().setValue("numberx", null);
                getView().updateView("numberx");
                return;
            }
            // number always mirrors the accepted numberx.
            getModel().setValue("number", getModel().getDataEntity().getString("numberx"));
        }
    }

    private boolean validateParamCode(String number) {
        // 编码校验
        Matcher matcher = NUMBER_PATTERN.matcher(number);
        return matcher.matches();
    }

    /**
     * 控制非最下级群组类别不可编辑
     */
    private void setEnable() {
        long pkValue = getModel().getDataEntity().getLong("id");
        // An id of 0 means the record is not saved yet, so it cannot have children and no query
        // runs.
        if (pkValue != 0L) {
            QFilter qFilter = new QFilter("parent", "=", pkValue);
            DynamicObject[] dynamicObjects = serviceHelper.queryOriginalArray("id", qFilter.toArray());
            // One child is enough to lock the listed fields, including parent, so a group with
            // children cannot be moved or retyped here.
            if (dynamicObjects.length > 0) {
                this.getView().setEnable(Boolean.FALSE,
                        new String[]{"number", "numberx", "grouptype", "calctype", "parent", "index", "description"});
            }
        }
    }

    /**
     * 处理控制计算类型的显示与否
     */
    private void groupTypeChange() {
        String groupType = getModel().getDataEntity().getString("grouptype");
        // Any value other than "2", including null, hides calctype and drops the required flag, so
        // a hidden calctype never blocks save.
        if (HRStringUtils.equals("2", groupType)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"calctype"});
            ((MulComboEdit)this.getControl("calctype")).setMustInput(true);
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"calctype"});
            ((MulComboEdit)this.getControl("calctype")).setMustInput(false);
        }
    }


    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String propName = beforeF7SelectEvent.getProperty().getName();
        if ("parent".equals(propName)) {
            // Candidates are limited to categories "2" or "3", exclude group type "3" and exclude
            // the ids hidden by RetrievalMCConfig.
            QFilter filters = new QFilter("category", "in", Lists.newArrayList(new String[]{"2", "3"}));
            filters.and("grouptype","!=","3");
            filters.and("id", "not in",
                    RetrievalMCConfig.defaultConfig().getHiddenRetrievalGroupIds());
            // 不允许选中本身和其下级为父级
            long pkValue = getModel().getDataEntity().getLong("id");
            String groupType = getModel().getDataEntity().getString("grouptype");
            if (pkValue != 0L) {
                // With the or clause, the query matches rows whose parent is this record and whose
                // category is "2" or "3", plus the record itself; their ids are then excluded from
                // the candidates.
                QFilter qFilter = new QFilter("parent", "=", pkValue);
                qFilter.and("category", "in", Lists.newArrayList(new String[]{"2", "3"}));
                qFilter.or("id","=",pkValue);
                DynamicObjectCollection dynamicObjects = serviceHelper.queryOriginalCollection("id", qFilter.toArray());
                Set<Object> excludedIds = dynamicObjects.stream().map(item -> (Object) item.getLong("id")).collect(Collectors.toSet());
                filters.and("id", "not in",excludedIds);
            }
            // With a group type chosen, only parents of the same type are offered, in line with
            // the save check.
            if (WTCStringUtils.isNotEmpty(groupType)) {
                filters.and("grouptype", "=", groupType);
            }
            beforeF7SelectEvent.getCustomQFilters().add(filters);
            // 树形过滤同样应用该条件
            ListShowParameter listShowParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            List<QFilter> qFilters = new ArrayList<>();
            qFilters.add(filters);
            listShowParameter.getTreeFilterParameter().setQFilters(qFilters);
            listShowParameter.setFormId("bos_listf7");
        }
    }
}
