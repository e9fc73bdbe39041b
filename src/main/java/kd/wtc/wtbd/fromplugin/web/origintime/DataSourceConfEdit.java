/*
 * Keeps a rule-engine condition control (targetconditionap) in step with a record's stored
 * "conditions" JSON and its configway choice. Binding loads the stored JSON into the control and
 * sets whether customcode is required. When the page was opened with his_action
 * "open_insert_data_page", binding then replaces the control value with the conditions of the
 * wtbd_dasoconf record found by boid. The control's page state switches between VIEW and EDIT
 * based on the record status and the control's lock string, and is recomputed after each
 * successful operation. Saving-type operations with configway "1" validate the condition JSON and
 * copy it back into "conditions", cancelling the operation on failure.
 */
package kd.wtc.wtbd.fromplugin.web.origintime;

import java.util.EventObject;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.param.AppParam;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;

public class DataSourceConfEdit extends HRDataBaseEdit {

    private static final Log logger = LogFactory.getLog(DataSourceConfEdit.class);
    private static final String APP_ID = AppMetadataCache.getAppInfo("wtp").getId();

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        String conditions = getModel().getDataEntity().getString("conditions");
        // Empty stored conditions leave the control at its default value.
        if (HRStringUtils.isNotEmpty(conditions)) {
            getTargetCondition().setValueAndUpdateControl(conditions);
        }
        String configway = getModel().getDataEntity().getString("configway");
        FieldEdit control = this.getControl("customcode");
        // configway "1" makes customcode optional and "2" makes it mandatory. Any other value
        // keeps the control's current setting; propertyChanged applies the same rule when
        // configway is edited.
        if("1".equals(configway)){
            control.setMustInput(false);
        }else if("2".equals(configway)){
            control.setMustInput(true);
        }
    }

    /**
     * This runs after beforeBindData, so a historical condition loaded by provideHisModel
     * overrides the value bound from the record. The page state is then derived from
     * getFormStatus.
     */
    @Override
    public void afterBindData(EventObject e) {
        // 处理历史数据源配置
        provideHisModel();
        // 处理编辑页布局
        setFormStatus(getFormStatus().getValue());
    }

    /**
     * 设置条件控件的编辑状态
     */
    private void setFormStatus(int formStatus) {
        TargetCondition targetCondition = getTargetCondition();
        // A lock keyword matching the current status puts the control in VIEW, where it cannot be
        // edited; otherwise the control is set to EDIT.
        if(isLock(formStatus, targetCondition.getLock())){
            targetCondition.setPageState("VIEW");
        }else{
            targetCondition.setPageState("EDIT");
        }
    }

    /**
     * 是否锁定
     * @param formStatus 当前表单状态
     * @param lockJsonStr 条件锁定
     * @return true锁定 false非锁定
     */
    private boolean isLock(int formStatus, String lockJsonStr){
        // An empty or missing lock string never locks.
        if(StringUtils.isEmpty(lockJsonStr)){
            return false;
        }
        // Each status is matched against its own keyword by substring. For example, formStatus
        // EDIT with a lock string containing "edit" returns true, so setFormStatus sets VIEW.
        return (BillOperationStatus.ADDNEW.getValue() == formStatus && lockJsonStr.contains("new"))
               || (BillOperationStatus.EDIT.getValue() == formStatus && lockJsonStr.contains("edit"))
               || (BillOperationStatus.VIEW.getValue() == formStatus && lockJsonStr.contains("view"))
               || (BillOperationStatus.SUBMIT.getValue() == formStatus && lockJsonStr.contains("submit"))
               || (BillOperationStatus.AUDIT.getValue() == formStatus && lockJsonStr.contains("audit"));
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // Only a successful result recomputes the page state, since the record status may have
        // changed. A null result leaves the state as it was.
        if(Objects.nonNull(args.getOperationResult()) && args.getOperationResult().isSuccess()){
            setFormStatus(getFormStatus().getValue());
        }
    }

    /**
     * 兼容历史数据, 处理历史模型
     */
    private void provideHisModel(){
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // Without his_action, the value bound in beforeBindData stays in the control.
        Object hisActionParam = customParams.get("his_action");
        if (hisActionParam != null) {
            String hisAction = (String)hisActionParam;
            if("open_insert_data_page".equals(hisAction)){
                // 添加页面加载历史数据
                long boid = getModel().getDataEntity().getLong("boid");
                HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_dasoconf");
                // Only the conditions field of the record with id boid is read. When no record is
                // found, the control keeps its current value.
                DynamicObject dynamicObject = serviceHelper.queryOne("conditions", boid);
                if (Objects.nonNull(dynamicObject)) {
                    getTargetCondition().setValueAndUpdateControl(dynamicObject.getString("conditions"));
                }
            }
        }
    }

    @SuppressWarnings("squid:S1192")
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        // Sources that are not an AbstractOperate are ignored.
        if (evt.getSource() instanceof AbstractOperate) {
            AbstractOperate abstractOperate = (AbstractOperate)evt.getSource();
            String operateKey = abstractOperate.getOperateKey();
            switch (operateKey) {
                case "save":
                case "submit":
                case "submitandaudit":
                case "confirmchange":
                case "confirmchangenoaudit":
                    // Only configway "1" is checked here; other values save without touching the
                    // conditions field.
                    String configway = getModel().getDataEntity().getString("configway");
                    if ("1".equals(configway)) {
                        String conditionJson = getTargetCondition().getValue();
                        // A condition using "is_or_isSub" is refused before rule validation: it
                        // shows a tip and cancels the operation.
                        if (Objects.nonNull(conditionJson) && conditionJson.contains("is_or_isSub")) {
                            this.getView().showTipNotification((ResManager.loadKDString("暂不支持“等于/...的下级”，请选择其他选项。",
                                    "DataSourceConfEdit_1", "wtc-wtbd-formplugin", new Object[0])));
                            evt.setCancel(true);
                            return;
                        }
                        // On failure, showErrorNotification has already cancelled evt, and the
                        // conditions field keeps its previous value.
                        boolean isvalidate = validCondition(this.getView(), evt, conditionJson);
                        if (isvalidate) {
                            this.getModel().setValue("conditions", conditionJson);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 校验条件
     * @param view 视图对象
     * @param evt 操作事件
     * @param conditionJson 条件
     * @return true为校验通过,false为校验不通过
     */
    public static boolean validCondition(IFormView view, BeforeDoOperationEventArgs evt, String conditionJson) {
        // evt may be null, in which case a failed validation only shows the notification and
        // cancels nothing.
        RuleValidateInfo ruleValidateInfo = RuleValidateUtil.validCondition(conditionJson);
        return showErrorNotification(view, evt, ruleValidateInfo);
    }

    /**
     * 获取应用参数inshiftot
     * @return Boolean
     */
    private static Boolean getAppParam() {
        AppParam appParam = new AppParam(APP_ID, SystemParamQueryUtil.getWTCRootOrg());
        Map<String, Object> params = SystemParamServiceHelper.loadAppParameterFromCache(appParam);
        return (Boolean)params.get("inshiftot");
    }

    /**
     * 校验结果提示
     * @param view 视图对象
     * @param evt 操作事件
     * @param ruleValidateInfo 校验结果对象
     * @return true为校验通过,false为校验不通过
     */
    private static boolean showErrorNotification(IFormView view, BeforeDoOperationEventArgs evt,
        RuleValidateInfo ruleValidateInfo){
        // The message list is shown in its toString form, both as the cancel message and as the
        // notification.
        if (!ruleValidateInfo.isSuccess()) {
            if (evt != null) {
                evt.setCancel(true);
                evt.setCancelMessage(ruleValidateInfo.getMsgList().toString());
            }
            view.showErrorNotification(ruleValidateInfo.getMsgList().toString());
        }
        return ruleValidateInfo.isSuccess();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        String name = propertyChangedArgs.getProperty().getName();
        if(HRStringUtils.equals(name, "configway")){
            String configway = getModel().getDataEntity().getString("configway");
            FieldEdit control = this.getControl("customcode");
            if("1".equals(configway)){
                control.setMustInput(false);
            }else if("2".equals(configway)){
                control.setMustInput(true);
            }
        }
    }

    // ============================ 私有方法 ============================

    private TargetCondition getTargetCondition() {
        // The result of getControl is returned as a TargetCondition without an explicit cast.
        return this.getControl("targetconditionap");
    }

    private OperationStatus getFormStatus(){
        String status = getModel().getDataEntity().getString("status");
        String fromPage = (String)this.getView().getFormShowParameter().getCustomParams().get("fromPage");
        OperationStatus operationStatus;
        // Status "A" maps to EDIT, "B" and "C" map to VIEW, and any other value maps to ADDNEW. A
        // fromPage custom parameter of "revise" then overrides the result to EDIT.
        switch (status){
            case "A":
                operationStatus = OperationStatus.EDIT;
                break;
            case "B":
                operationStatus = OperationStatus.VIEW;
                break;
            case "C":
                operationStatus = OperationStatus.VIEW;
                break;
            default:
                operationStatus = OperationStatus.ADDNEW;
                break;
        }
        if(HRStringUtils.equals(fromPage, "revise")){
            operationStatus = OperationStatus.EDIT;
        }
        return operationStatus;
    }
}
