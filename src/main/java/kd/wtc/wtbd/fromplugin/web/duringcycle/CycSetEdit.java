/*
 * Drives the edit form for a period-loop configuration: it marks loop fields as required according
 * to the loop type, loop unit and loop-by-date flag, validates the numeric loop and gap values,
 * and generates periods from the saved record. Field edits go through propertyChanged, which
 * rebuilds the unit and day combos and recomputes required fields through showCycSetPageBySelect;
 * beforeBindData applies the same rules when a record opens. Save-like operations validate the
 * values and refuse to change a configuration referenced by a quota generation config. They also
 * clear the fields that the chosen combination does not use. The "cul" operation either opens a
 * modal trial form, whose close is handled in closedCallBack, or asks for confirmation. For
 * attendance-period units it then stores the id and date in the page cache and opens the hidden
 * attendance file picker, so that afterF7Select can finish generation.
 */
package kd.wtc.wtbd.fromplugin.web.duringcycle;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbd.business.cycset.CycCulService;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils;
import kd.wtc.wtbs.common.model.attfileauth.AttFileAuth;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;

/**
 * @Description 期间循环配置 表单插件
 */

public class CycSetEdit extends HRDataBaseEdit implements AfterF7SelectListener {

    /**
     * 数字和英文逗号的正则 二次校验
     */
    private static final String REGEX_NUMBERANDCOMMA = "[0-9,]+";

    /**
     * 数字的正则 二次校验
     */
    private static final String REGEX_NUMBER = "[0-9]+";



    /**
     * Registering on the attfile base-data field routes the picker's selection into afterF7Select.
     * Without it, the click fired from confirmCallBack would produce a selection that nothing
     * consumes.
     */
    @Override
    public void registerListener(EventObject event) {
        // 注册考勤档案的选择事件
        BasedataEdit attFile = this.getControl("attfile");
        attFile.addAfterF7SelectListener(this);
    }

    /**
     * Skips only a brand-new record whose loop type is still empty. Any existing record, or a new
     * one that arrives with a type, gets its required flags and day combo rebuilt from its stored
     * values, matching what propertyChanged would have produced while editing.
     */
    @Override
    public void beforeBindData(EventObject object) {

        OperationStatus operationStatus = this.getView().getFormShowParameter().getStatus();
        String cycType = this.getModel().getDataEntity().getString("cyctype");
        if (OperationStatus.ADDNEW != operationStatus || cycType != null) {

            String cycUnit = this.getModel().getDataEntity().getString("cycunit");
            boolean isCycToData = this.getModel().getDataEntity().getBoolean("iscyctodata");
            boolean isCycAttach = this.getModel().getDataEntity().getBoolean("ischeckcycass");
            // The attachment type and unit become required only when ischeckcycass is set; unlike
            // propertyChanged, nothing here turns them back off when the flag is clear.
            if (isCycAttach) {

                this.setFieldsMustInput(true, "attachtype");
                this.setFieldsMustInput(true, "attachunit");
            }
            // 循环开始日期-> 决定 循环配置页面的显示
            this.setMustInputForCycDate();
            // 根据周期单位，是否按日期循环，来决定循环配置页面的显示
            this.showCycSetPageBySelect(cycType, cycUnit, isCycToData);
        }
        // Runs for every record, including a skipped new one, and resets the model's changed flag
        // after binding so that opening the record counts as unmodified.
        this.getModel().setDataChanged(false);
    }


    @Override
    public void afterBindData(EventObject eve) {
        // The base class binds first; hiding attfile afterwards keeps it out of the layout, while
        // confirmCallBack can still open its picker through click().
        super.afterBindData(eve);
        // 考勤档案字段不显示
        this.getView().setVisible(false, new String[]{"attfile"});
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            // 反审核前校验引用
            case "unaudit":
                // Unauditing is blocked when a valid quota generation config points at this
                // record; the tip is the same one the save path uses.
                if (this.checkIsReferenced()) {
                    this.getView().showTipNotification(ResManager.loadKDString("该期间循环配置已经被定额生成配置引用，不能修改。", "CycSetEdit_21", "wtc-wtbd-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
                break;
            case "save":
            case "submit":
            case "submitandaudit":
                // gapint is checked only when cycvalues passed, because of the short-circuit, so
                // the user sees one tip at a time. Either failure cancels the operation.
                boolean checkCycValues = this.checkValues("cycvalues");
                boolean checkGapInt = checkCycValues && this.checkValues("gapint");
                if (!checkCycValues || !checkGapInt) {
                    args.setCancel(true);
                    return;
                }
                // 自定义日期和期间结束日期
                String proStartDate = this.getModel().getDataEntity().getString("prostartdate");
                Date date = this.getModel().getDataEntity().getDate("proenddate");
                // The selfdate-versus-proenddate check runs only when an end date is set and the
                // start mode is not "A", the reference-date mode handled in afterDoOperation.
                // Equal dates pass because only after() fails. Example: selfdate on the 10th with
                // proenddate on the 5th cancels the save.
                if (date != null && !"A".equals(proStartDate) && this.getModel().getDataEntity().getDate("selfdate").after(date)) {
                    this.getView().showTipNotification(ResManager.loadKDString("“自定义日期”应早于或等于“期间结束日期”，请修改。", "CycSetEdit_0", "wtc-wtbd-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
                // 校验是否被使用
                if (this.checkIsReferenced()) {
                    this.getView().showTipNotification(ResManager.loadKDString("该期间循环配置已经被定额生成配置引用，不能修改。", "CycSetEdit_21", "wtc-wtbd-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
                // 置空 不需要的字段，应对于特殊情况 比如先选了周-周几，在选成了天
                this.getModel().beginInit();
                String cycType = this.getModel().getDataEntity().getString("cyctype");
                String cycUnit = this.getModel().getDataEntity().getString("cycunit");
                boolean isCycToData = this.getModel().getDataEntity().getBoolean("iscyctodata");
                this.setFieldsSetNullByCycType(isCycToData, cycType, cycUnit);
                this.getView().updateView();
                this.getModel().endInit();
                break;
            default:
                break;
        }
    }

    /**
     * Nulls the fields that the matching showCycSetPageBySelectByCycType* method leaves optional.
     * Types "A" and "C" clear gapint and unit along with the unused day fields; type "B" keeps
     * gapint; type "D" keeps gapint and unit. Looping by date keeps cycselec for week "B" and
     * month "C" units and cycdate for year "D"; otherwise both day fields are cleared. An
     * unmatched type or unit leaves every field untouched.
     */
    private void setFieldsSetNullByCycType(boolean isCycToData, String cycType, String cycUnit) {
        switch (cycType) {
            case "A":
            case "C":
                switch (cycUnit) {
                    case "A":
                    case "E":
                        this.setFieldsSetNull("cycdate", "cycselec", "unit", "gapint");
                        break;
                    case "B":
                    case "C":
                        if (isCycToData) {
                            this.setFieldsSetNull("cycdate", "unit", "gapint");
                        } else {
                            this.setFieldsSetNull("cycdate", "cycselec", "unit", "gapint");
                        }
                        break;
                    case "D":
                        if (isCycToData) {
                            this.setFieldsSetNull("cycselec", "unit", "gapint");
                        } else {
                            this.setFieldsSetNull("cycdate", "cycselec", "unit", "gapint");
                        }
                        break;
                    default:
                        break;
                }
                break;
            case "B":
                switch (cycUnit) {
                    case "A":
                    case "E":
                        this.setFieldsSetNull("cycdate", "cycselec", "unit");
                        break;
                    case "B":
                    case "C":
                        if (isCycToData) {
                            this.setFieldsSetNull("cycdate", "unit");
                        } else {
                            this.setFieldsSetNull("cycdate", "cycselec", "unit");
                        }
                        break;
                    case "D":
                        if (isCycToData) {
                            this.setFieldsSetNull("cycselec", "unit");
                        } else {
                            this.setFieldsSetNull("cycdate", "cycselec", "unit");
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Type "D" has no case for unit "E", matching getCycUnitItems, which never offers the
            // attendance-period unit for this type.
            case "D":
                switch (cycUnit) {
                    case "A":
                        this.setFieldsSetNull("cycdate", "cycselec");
                        break;
                    case "B":
                    case "C":
                        if (isCycToData) {
                            this.setFieldsSetNull("cycdate");
                        } else {
                            this.setFieldsSetNull("cycdate", "cycselec");
                        }
                        break;
                    case "D":
                        if (isCycToData) {
                            this.setFieldsSetNull("cycselec");
                        } else {
                            this.setFieldsSetNull("cycdate", "cycselec");
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Only "cul" is handled, and only after the operation has run. The prostartdate branch
        // decides whether the user first picks a reference date in a trial form or goes straight
        // to a confirmation.
        if ("cul".equals(operateKey)) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            // 按参照日期计算时，弹出试算页面选择参照日期
            String proStartDate = dataEntity.getString("prostartdate");
            if ("A".equals(proStartDate)) {
                // 弹出循环配置试算页面
                FormShowParameter formShowParameter = new FormShowParameter();
                formShowParameter.setFormId("wtbd_pcycleconfigtrial");
                formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                // 未设置期间结束日期时，使用最大结束日期
                Date endDate = dataEntity.getDate("proenddate") == null ? WTCHisServiceHelper.getMaxEndDate() : dataEntity.getDate("proenddate");
                formShowParameter.setCustomParam("proenddate", endDate);
                formShowParameter.setCustomParam("id", dataEntity.getPkValue());
                formShowParameter.setCustomParam("cycunit", dataEntity.getString("cycunit"));
                // 设置回调页面
                CloseCallBack callBack = new CloseCallBack(this, "selectRefDate");
                formShowParameter.setCloseCallBack(callBack);
                // 打开试算页面
                this.getView().showForm(formShowParameter);
            }else{
                // The "executejob" listener makes the framework call confirmCallBack on this
                // plugin when the Yes/No box closes.
                ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("executejob", this);
                this.getView().showConfirm(ResManager.loadKDString("循环配置中无参照日期配置，可通过循环开始日期和结束日期直接生成期间信息。是否生成？", "CycSetEdit_1", "wtc-wtbd-formplugin", new Object[0]),
                        MessageBoxOptions.YesNo, confirmCallBackListener);
            }
        }
    }

    /**
     * 弹出回调，用于执行作业
     * @param messageBoxClosedEvent
     */
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Only Yes proceeds; No does nothing. The callback id is not inspected, so every
        // confirmation raised with this plugin as listener lands here; afterDoOperation is the
        // only one in this class.
        if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            long pkValue = (Long) dataEntity.getPkValue();
            // Attendance-period units "E" need an attendance file. The id, selfdate and unit
            // therefore go into the page cache, and the hidden attfile picker is opened;
            // afterF7Select reads them back once the user picks. selfdate is stored under the key
            // "prostartdate". Every other unit generates at once with no person.
            if ("E".equals(dataEntity.getString("cycunit"))) {
                //存入id和日期，作为参数返回，供事件使用
                this.getCache().put("prostartdate", dataEntity.getDate("selfdate"));
                this.getCache().put("id", pkValue);
                this.getCache().put("cycunit", dataEntity.getString("cycunit"));
                BasedataEdit attFile = this.getView().getControl("attfile");
                // click() opens the F7 on the hidden field, and the listener added in
                // registerListener receives the chosen rows.
                attFile.click();
            } else {
                //生成期间
                CycCulService.toCircleResult(pkValue,dataEntity.getDate("selfdate"),this.getView(),null);
            }

        }
    }

    @Override
    public void afterF7Select(AfterF7SelectEvent event) {
        BasedataEdit basedataEdit = (BasedataEdit) event.getSource();
        String fieldKey = basedataEdit.getFieldKey();
        // Only attfile is handled, since it is the only control this plugin registered on.
        if ("attfile".equals(fieldKey)) {
            ListSelectedRowCollection selectedRows = event.getListSelectedRowCollection();
            Object[] attFileIds = selectedRows.getPrimaryKeyValues();
            // Each primary key is cast to Long, so the picker's list must carry Long keys.
            List<Long> attFileIdList = Arrays.stream(attFileIds).map(info -> (Long) info).collect(Collectors.toList());
            List<AttFileAuth> attFileAuthList = AttFileF7Utils.getAttFileAuthList(attFileIdList);
            // Only the first auth entry's attendance person boid is used, even when several files
            // were selected.
            Long attPersonId = attFileAuthList.get(0).getAttPerson().getBoid();
            // These cache entries were written in confirmCallBack before the picker opened;
            // "prostartdate" holds the record's selfdate, not its start-mode field.
            Long id = this.getCache().get("id", Long.class);
            Date selectRefDate = this.getCache().get("prostartdate", Date.class);
            //生成期间
            CycCulService.toCircleResult(id,selectRefDate,this.getView(),attPersonId);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Only the trial form opened from afterDoOperation uses this action id; the base class has
        // already seen the event.
        if (HRStringUtils.equals(closedCallBackEvent.getActionId(), "selectRefDate")) {
            CycCulService.closedCallBack(closedCallBackEvent,this.getView(),this.getCache());
        }
    }

    /**
     * 校验循环数值
     *
     * @param fieldKey
     * @return
     */
    private boolean checkValues(String fieldKey) {
        // Validates cycvalues or gapint for the current loop type. Types "C" and "D" take a comma
        // list of up to 10 values in 1..9999, and gapint under "C" is not checked at all. Every
        // other type takes one integer in 1..9999. An empty value passes the single-value branch,
        // but in the list branch an empty string splits into one blank element and is rejected.
        // Each failure shows a tip and returns false so the caller can cancel.
        String number = this.getModel().getDataEntity().getString(fieldKey);
        String type = this.getModel().getDataEntity().getString("cyctype");
        String fieldCaption = "cycvalues".equals(fieldKey)
                ? ResManager.loadKDString("循环数值", "CycSetEdit_2", "wtc-wtbd-formplugin", new Object[0])
                : ResManager.loadKDString("间隔数值", "CycSetEdit_3", "wtc-wtbd-formplugin", new Object[0]);
        String checkTips;
        switch (type) {
            case "C":
            case "D":
                // 间隔数值时，不需要多选周期
                if ("cycvalues".equals(fieldKey) || !"C".equals(type)) {
                    // 非空并且不匹配正则
                    if (!HRStringUtils.isEmpty(number) && !this.isMatch(REGEX_NUMBERANDCOMMA, number)) {
                        checkTips = ResManager.loadKDString("“%s”可输入最多10个1-9999正整数值，用英文“,”隔开，请重新输入。", "CycSetEdit_4", "wtc-wtbd-formplugin", new Object[]{fieldCaption});
                        this.getView().showTipNotification(checkTips);
                        return false;
                    }
                } else {
                    break;
                }
                // The -1 limit keeps trailing empty elements, so "3," becomes ["3", ""] and is
                // rejected as blank, as is "1,,2"; the regex alone lets both through.
                String[] nums = number.split(",", -1);
                for (String num : nums) {
                    // Example: "5,0,12" passes the regex, then "0" fails numberValueCheck and the
                    // whole value is rejected.
                    if (StringUtils.isBlank(num) || numberValueCheck(num)) {
                        checkTips = ResManager.loadKDString("“%s”请输入1-9999之间的正整数值。", "CycSetEdit_5", "wtc-wtbd-formplugin", new Object[]{fieldCaption});
                        this.getView().showTipNotification(checkTips);
                        return false;
                    }
                }
                // 长度大于10
                if (nums.length > 10) {
                    checkTips = ResManager.loadKDString("“%s”，最多可输入10个，请重新输入。", "CycSetEdit_6", "wtc-wtbd-formplugin", new Object[]{fieldCaption});
                    this.getView().showTipNotification(checkTips);
                    return false;
                }
                break;
            default:
                // 非空并且不匹配正则
                if (!HRStringUtils.isEmpty(number) && !this.isMatch(REGEX_NUMBER, number)) {
                    checkTips = ResManager.loadKDString("定期循环，“%s”只能输入一个正整数，请修改。", "CycSetEdit_7", "wtc-wtbd-formplugin", new Object[]{fieldCaption});
                    this.getView().showTipNotification(checkTips);
                    return false;
                }
                if (this.numberRangeCheck(number)) {
                    checkTips = ResManager.loadKDString("“%s”请输入1-9999之间的正整数值。", "CycSetEdit_5", "wtc-wtbd-formplugin", new Object[]{fieldCaption});
                    this.getView().showTipNotification(checkTips);
                    return false;
                }
                break;
        }
        return true;
    }

    /**
     * 数值范围校验 返回true，范围不正确
     *
     * @param number
     * @return
     */
    private boolean numberValueCheck(String number) {
        // The length check runs first, so a digit string longer than four characters is rejected
        // before parseInt could overflow int; "0000" has length 4 and is rejected as below 1. Both
        // callers pass only digit strings that already matched a regex, and blank list elements
        // are stopped earlier by isBlank.
        return number.length() > 4 || Integer.parseInt(number) < 1 || Integer.parseInt(number) > 9999;
    }

    /**
     * 数值范围校验 返回true，范围不正确
     *
     * @param number
     * @return
     */
    private boolean numberRangeCheck(String number) {
        // An empty value counts as in range, which is what lets an empty single value pass
        // checkValues; a non-empty value goes through numberValueCheck.
        return HRStringUtils.isNotEmpty(number) && this.numberValueCheck(number);
    }

    private boolean isMatch(String regex, String matchString) {
        // Empty input is reported as not matching, but checkValues calls this only for non-empty
        // values.
        if (HRStringUtils.isEmpty(regex) || HRStringUtils.isEmpty(matchString)) {
            return false;
        }
        // Pattern.matches requires the whole string to match, so "12a" fails "[0-9]+" even though
        // it starts with digits.
        return Pattern.matches(regex, matchString);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        switch (name) {
            // A type change rebuilds the unit combo, dropping the attendance-period unit for type
            // "D". It has no break and falls into the unit/flag case, so the required fields are
            // recomputed for the new type.
            case "cyctype":
                // 循环单位
                List<ComboItem> cycUnitItems = getCycUnitItems(this.getModel().getDataEntity().getString("cyctype"));
                this.setCycUnitOptions(cycUnitItems);
            case "cycunit":
            case "iscyctodata":
                String cycType = this.getModel().getDataEntity().getString("cyctype");
                String cycUnit = this.getModel().getDataEntity().getString("cycunit");
                boolean isCycToData = this.getModel().getDataEntity().getBoolean("iscyctodata");
                // Day "A" and attendance-period "E" units force the loop-by-date flag off. The
                // local isCycToData was read before this reset, which is harmless because the "A"
                // and "E" branches of the showCycSetPageBySelectByCycType* methods ignore the
                // flag.
                if ("A".equals(cycUnit) || "E".equals(cycUnit)) {
                    this.getModel().setValue("iscyctodata", false);
                }
                // 切换定期循环，设置gapInt为 必填！
                if ("B".equals(cycType) || "D".equals(cycType)) {
                    if ("cyctype".equals(name)) {
                        this.setFieldsMustInput(true, "gapint");
                        this.setFieldsMustInput(true, "unit");
                    }
                }
                // Until both type and unit are chosen, the required flags are not recomputed.
                if (cycType == null || cycUnit == null) {
                    break;
                }
                this.showCycSetPageBySelect(cycType, cycUnit, isCycToData);
                break;
            case "prostartdate":
                // 循环开始日期 -> 决定 循环配置页面的显示
                this.setMustInputForCycDate();
                break;
            case "ischeckcycass":
                boolean isCycAttach = this.getModel().getDataEntity().getBoolean("ischeckcycass");
                // Unlike beforeBindData, this path also returns the attachment fields to optional
                // when the flag is cleared.
                if (isCycAttach) {

                    this.setFieldsMustInput(true, "attachtype");
                    this.setFieldsMustInput(true, "attachunit");
                } else {

                    this.setFieldsMustInput(false, "attachtype");
                    this.setFieldsMustInput(false, "attachunit");
                }
                break;
            case "cycvalues":
                // On change, validation only shows a tip and the value stays; the save path checks
                // it again and cancels there.
                this.checkValues("cycvalues");
                break;
            case "gapint":
                this.checkValues("gapint");
                break;
            default:
                break;
        }
        // Runs after every property change, whatever the property, to refresh the prompt tips on
        // the view.
        this.setTips();
    }

    private void setMustInputForCycDate() {
        // "A" requires the reference date and frees selfdate, and "B" does the reverse; any other
        // value, including empty, leaves both flags as they were.
        String proStartDate = this.getModel().getDataEntity().getString("prostartdate");
        if ("A".equals(proStartDate)) {
            this.setFieldsMustInput(true, "cycrefdate");
            this.setFieldsMustInput(false, "selfdate");
        }
        if ("B".equals(proStartDate)) {
            this.setFieldsMustInput(false, "cycrefdate");
            this.setFieldsMustInput(true, "selfdate");
        }
    }

    /**
     * 根据循环单位的选择情况，是否以日期循环，来决定循环配置页面的显示
     *
     * @param cycType
     * @param cycUnit
     * @param isCycToData
     */
    private void showCycSetPageBySelect(String cycType, String cycUnit, boolean isCycToData) {
        // 设置 按每周/每月的选择范围
        if ("B".equals(cycUnit)) {
            // Week units offer days "1" to "7", and month units offer "1" to "28" plus "-1"; other
            // units keep whatever items cycselec already had.
            this.setLoopDayOptions(getWeekLoopDayItems());
        } else if ("C".equals(cycUnit)) {
            this.setLoopDayOptions(getMonthLoopDayItems());
        }
        // 校验循环页面
        switch (cycType) {
            // The per-type methods only toggle required flags; an unmatched type changes nothing.
            case "A":
                this.showCycSetPageBySelectByCycTypeA(cycUnit, isCycToData);
                break;
            case "B":
                this.showCycSetPageBySelectByCycTypeB(cycUnit, isCycToData);
                break;
            case "C":
                this.showCycSetPageBySelectByCycTypeC(cycUnit, isCycToData);
                break;
            case "D":
                this.showCycSetPageBySelectByCycTypeD(cycUnit, isCycToData);
                break;
            default:
                break;
        }
    }

    /**
     * Type "B" always requires gapint and never unit. When looping by date, week and month units
     * also require cycselec and the year unit requires cycdate. Without the flag, or for day and
     * attendance-period units, both day fields are optional.
     */
    private void showCycSetPageBySelectByCycTypeB(String cycUnit, boolean isCycToData) {
        switch (cycUnit) {
            case "B":
                if (isCycToData) {
                    this.setFieldsMustInput(true, "cycselec", "gapint");
                    this.setFieldsMustInput(false, "cycdate", "unit");
                } else {
                    this.setFieldsMustInput(true, "gapint");
                    this.setFieldsMustInput(false, "cycdate", "cycselec", "unit");
                }
                break;
            case "C":
                if (isCycToData) {
                    this.setFieldsMustInput(true, "cycselec", "gapint");
                    this.setFieldsMustInput(false, "cycdate", "unit");
                } else {
                    this.setFieldsMustInput(true, "gapint");
                    this.setFieldsMustInput(false, "cycdate", "cycselec", "unit");
                }
                break;
            case "D":
                if (isCycToData) {
                    this.setFieldsMustInput(true, "cycdate", "gapint");
                    this.setFieldsMustInput(false, "cycselec", "unit");
                } else {
                    this.setFieldsMustInput(true, "gapint");
                    this.setFieldsMustInput(false, "cycdate", "cycselec", "unit");
                }
                break;
            case "A":
                this.setFieldsMustInput(true, "gapint");
                this.setFieldsMustInput(false, "cycdate", "cycselec", "unit");
                break;
            case "E":
                this.setFieldsMustInput(true, "gapint");
                this.setFieldsMustInput(false, "cycdate", "cycselec", "unit");
                break;
            default:
                break;
        }
    }

    /**
     * Same table as type "A": gapint and unit are never required. Looping by date requires
     * cycselec for week and month units and cycdate for year; every other combination leaves all
     * four fields optional.
     */
    private void showCycSetPageBySelectByCycTypeC(String cycUnit, boolean isCycToData) {
        switch (cycUnit) {
            case "B":
                if (isCycToData) {
                    this.setFieldsMustInput(true, "cycselec");
                    this.setFieldsMustInput(false, "cycdate", "unit", "gapint");
                } else {
                    this.setFieldsMustInput(false, "cycdate", "cycselec", "unit", "gapint");
                }
                break;
            case "C":
                if (isCycToData) {
                    this.setFieldsMustInput(true, "cycselec");
                    this.setFieldsMustInput(false, "cycdate", "unit", "gapint");
                } else {
                    this.setFieldsMustInput(false, "cycdate", "cycselec", "unit", "gapint");
                }
                break;
            case "D":
                if (isCycToData) {
                    this.setFieldsMustInput(true, "cycdate");
                    this.setFieldsMustInput(false, "cycselec", "unit", "gapint");
                } else {
                    this.setFieldsMustInput(false, "cycdate", "cycselec", "unit", "gapint");
                }
                break;
            case "A":
                this.setFieldsMustInput(false, "cycdate", "cycselec", "unit", "gapint");
                break;
            case "E":
                this.setFieldsMustInput(false, "cycdate", "cycselec", "unit", "gapint");
                break;
            default:
                break;
        }
    }

    /**
     * Type "D" always requires gapint and unit, and adds cycselec for week and month or cycdate
     * for year when looping by date. It has no "E" case because getCycUnitItems and
     * setCycUnitOptions keep the attendance-period unit away from this type.
     */
    private void showCycSetPageBySelectByCycTypeD(String cycUnit, boolean isCycToData) {
        switch (cycUnit) {
            case "B":
                if (isCycToData) {
                    this.setFieldsMustInput(true, "gapint", "unit", "cycselec");
                    this.setFieldsMustInput(false, "cycdate");
                } else {
                    this.setFieldsMustInput(true, "gapint", "unit");
                    this.setFieldsMustInput(false, "cycdate", "cycselec");
                }
                break;
            case "C":
                if (isCycToData) {
                    this.setFieldsMustInput(true, "gapint", "unit", "cycselec");
                    this.setFieldsMustInput(false, "cycdate");
                } else {
                    this.setFieldsMustInput(true, "gapint", "unit");
                    this.setFieldsMustInput(false, "cycdate", "cycselec");
                }
                break;
            case "D":
                if (isCycToData) {
                    this.setFieldsMustInput(true, "gapint", "unit", "cycdate");
                    this.setFieldsMustInput(false, "cycselec");
                } else {
                    this.setFieldsMustInput(true, "gapint", "unit");
                    this.setFieldsMustInput(false, "cycdate", "cycselec");
                }
                break;
            case "A":
                this.setFieldsMustInput(true, "gapint", "unit");
                this.setFieldsMustInput(false, "cycdate", "cycselec");
                break;
            default:
                break;
        }
    }

    /**
     * Day and attendance-period units require nothing. Otherwise the loop-by-date flag decides
     * whether cycselec (week, month) or cycdate (year) is required, while unit and gapint stay
     * optional.
     */
    private void showCycSetPageBySelectByCycTypeA(String cycUnit, boolean isCycToData) {
        switch (cycUnit) {
            case "E":
                this.setFieldsMustInput(false, "cycdate", "cycselec", "unit", "gapint");
                break;
            case "A":
                this.setFieldsMustInput(false, "cycdate", "cycselec", "unit", "gapint");
                break;
            case "B":
                if (isCycToData) {
                    this.setFieldsMustInput(true, "cycselec");
                    this.setFieldsMustInput(false, "cycdate", "unit", "gapint");
                } else {
                    this.setFieldsMustInput(false, "cycdate", "cycselec", "unit", "gapint");
                }
                break;
            case "C":
                if (isCycToData) {
                    this.setFieldsMustInput(true, "cycselec");
                    this.setFieldsMustInput(false, "cycdate", "unit", "gapint");
                } else {
                    this.setFieldsMustInput(false, "cycdate", "cycselec", "unit", "gapint");
                }
                break;
            case "D":
                if (isCycToData) {
                    this.setFieldsMustInput(true, "cycdate");
                    this.setFieldsMustInput(false, "cycselec", "unit", "gapint");
                } else {
                    this.setFieldsMustInput(false, "cycdate", "cycselec", "unit", "gapint");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each key is fetched and cast as a FieldEdit, so every name passed must be a field control on
     * this form.
     */
    private void setFieldsMustInput(boolean flag, String... fieldNames) {
        for (String fieldName : fieldNames) {
            FieldEdit field = this.getControl(fieldName);
            field.setMustInput(flag);
        }
    }

    /**
     * Each listed field is set to null through the model; beforeDoOperation calls this inside
     * beginInit/endInit.
     */
    private void setFieldsSetNull(String... fieldNames) {
        for (String fieldName : fieldNames) {
            this.getModel().setValue(fieldName, null);
        }
    }

    /**
     * Replaces the item list of the cycselec combo with the given weekday or month-day items.
     */
    private void setLoopDayOptions(List<ComboItem> comboItems) {
        ComboEdit loopday = this.getControl("cycselec");
        loopday.setComboItems(comboItems);
    }

    /**
     * The current type is read from the model rather than from the items. A type "D" record
     * holding the attendance-period unit has that unit cleared before the new items, which lack
     * "E", are installed.
     */
    private void setCycUnitOptions(List<ComboItem> comboItems) {
        String cycTypeValue = this.getModel().getDataEntity().getString("cyctype");
        String cycUnitValue = this.getModel().getDataEntity().getString("cycunit");
        if ("D".equals(cycTypeValue) && "E".equals(cycUnitValue)) {
            this.getModel().setValue("cycunit", null);
        }
        ComboEdit cycUnit = this.getControl("cycunit");
        cycUnit.setComboItems(comboItems);
    }

    /**
     *
     * @return 周循环的可选列表
     */
    private List<ComboItem> getWeekLoopDayItems() {
        // Seven weekday items keyed "1" for Monday through "7" for Sunday.
        final List<ComboItem> weekLoopDayItems = Lists.newArrayListWithExpectedSize(8);
        weekLoopDayItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("周一", "CycSetEdit_8", "wtc-wtbd-formplugin", new Object[0])), "1"));
        weekLoopDayItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("周二", "CycSetEdit_9", "wtc-wtbd-formplugin", new Object[0])), "2"));
        weekLoopDayItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("周三", "CycSetEdit_10", "wtc-wtbd-formplugin", new Object[0])), "3"));
        weekLoopDayItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("周四", "CycSetEdit_11", "wtc-wtbd-formplugin", new Object[0])), "4"));
        weekLoopDayItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("周五", "CycSetEdit_12", "wtc-wtbd-formplugin", new Object[0])), "5"));
        weekLoopDayItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("周六", "CycSetEdit_13", "wtc-wtbd-formplugin", new Object[0])), "6"));
        weekLoopDayItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("周日", "CycSetEdit_14", "wtc-wtbd-formplugin", new Object[0])), "7"));
        return weekLoopDayItems;
    }

    /**
     *
     * @return 月循环的可选列表
     */
    private List<ComboItem> getMonthLoopDayItems() {
        // Day numbers 1 to 28 exist in every month, and the month's last day is offered separately
        // as "-1", giving 29 items.
        final List<ComboItem> monthLoopDayItems = Lists.newArrayListWithExpectedSize(30);
        for (int i = 1; i <= 28; i++) {
            String sign = String.valueOf(i);
            monthLoopDayItems.add(new ComboItem(new LocaleString(sign), sign));
        }
        monthLoopDayItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("最后一日", "CycSetEdit_15", "wtc-wtbd-formplugin", new Object[0])), "-1"));
        return monthLoopDayItems;
    }

    private List<ComboItem> getCycUnitItems(String cycType) {
        // Items are ordered day "A", week "B", month "C", attendance period "E" (skipped for type
        // "D"), then year "D".
        final List<ComboItem> cycUnitItems = Lists.newArrayListWithExpectedSize(8);
        cycUnitItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("日", "CycSetEdit_16", "wtc-wtbd-formplugin", new Object[0])), "A"));
        cycUnitItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("周", "CycSetEdit_17", "wtc-wtbd-formplugin", new Object[0])), "B"));
        cycUnitItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("月", "CycSetEdit_18", "wtc-wtbd-formplugin", new Object[0])), "C"));
        if (!"D".equals(cycType)) {
            cycUnitItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("考勤期间", "CycSetEdit_19", "wtc-wtbd-formplugin", new Object[0])), "E"));
        }
        cycUnitItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("年", "CycSetEdit_20", "wtc-wtbd-formplugin", new Object[0])), "D"));
        return cycUnitItems;
    }


    private HRPageCache getCache() {
        // A new wrapper is built on each call, but it wraps the form's page cache, so values put
        // there in confirmCallBack are still readable in afterF7Select on a later request.
        return new HRPageCache(this.getPageCache());
    }

    /**
     * 设置下持久层级逻辑校验统一设置的tips
     */
    private void setTips() {
        // Collects the prompt map for this view with the four middle arguments null and the last
        // flag true, then applies it to the same view.
        Map<String, String> promptMap = WTCFormUtils.getPromptMap(this.getView(), null, null, null, null, true);
        WTCFormUtils.setTips(this.getView(), promptMap);
    }

    /**
     * 校验 该循环配置，是否被定额生成配置引用
     *
     * @return true 已经被定额生成配置引用， false 没有被定额生成配置引用
     */
    private boolean checkIsReferenced() {
        // An id of 0 means the record has never been saved, so nothing can reference it and the
        // query is skipped.
        long id = this.getModel().getDataEntity().getLong("id");
        if (0 != id) {
            // Looks in wtp_qtgenconfig for one row whose cycset equals this id and that passes the
            // valid data-status filter; finding any such row counts as referenced.
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtp_qtgenconfig");
            DynamicObject genConfig = serviceHelper.queryOne(new QFilter[]{
                    new QFilter("cycset", "=", id),
                    WTCHisServiceHelper.dataStatusValidQFilter()
            });
            return null != genConfig;
        }
        return false;
    }

}
