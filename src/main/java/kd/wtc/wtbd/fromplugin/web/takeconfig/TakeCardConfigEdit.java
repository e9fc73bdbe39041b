/*
 * Drives a bill form that configures clock-in points over a day split into alternating work and
 * rest periods held in the "entryentity" rows. The number of work periods ("classtimenum")
 * rebuilds the rows and sets the options of the required punch count ("classgetnum"). That count
 * then opens end and start punches in pairs, from the first work row on. A custom control
 * "cardsetpoint" draws each row as four cells and sends clicks back through customEvent, which
 * updates the rows and redraws the control. Before save or submit, the punch total must equal the
 * required count; the period labels are then renumbered and a text sketch is stored.
 */
package kd.wtc.wtbd.fromplugin.web.takeconfig;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.wtc.wtbd.common.takecard.TakeCardKDString;
import kd.wtc.wtbd.common.vo.takeconfig.CardPointVo;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.business.punch.GeneratorNumberService;
import kd.wtc.wtbs.common.constants.takecard.CardConfigConstants;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;

/**
 * 打卡配置编辑
 */
public class TakeCardConfigEdit extends HRCoreBaseBillEdit {

    /**
     * Runs after data binding. It locks the first start cell and the last end cell of the grid,
     * fills the "classtimenum" options, then draws the control with event "init". In view mode the
     * options run from 1 to the stored period count. In edit and new mode they run from 1 to the
     * limit returned by GeneratorNumberService.
     */
    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        DynamicObjectCollection dyObjs = getModel().getEntryEntity("entryentity");
        // 设置首行班次起始时间和末行班次截止时间不可编辑
        startEndDisEnable(dyObjs.size() - 1);

        OperationStatus operationStatus = getView().getFormShowParameter().getStatus();
        switch (operationStatus){
            case VIEW:
                // 按当前考勤班次设置其下拉项
                String classTimeNumStr = (String)getModel().getValue("classtimenum");
                Integer classTimeNum = Integer.parseInt(classTimeNumStr);
                setClasstimenum(classTimeNum);
                initCustomControl(dyObjs, "init", getPageCustomStatus());
                break;
            case EDIT:
            case ADDNEW:
                // 按最大允许班次数设置考勤班次下拉项
                GeneratorNumberService generatorNumberService = new GeneratorNumberService();
                int currentNum = generatorNumberService.getCurrentNum();
                setClasstimenum(currentNum);
                initCustomControl(dyObjs, "init", getPageCustomStatus());
                break;
            default:
                break;
        }
    }

    /**
     * Builds one map per entry row with the cells "time", "isworktimestart", "isworktimeend" and
     * "isopenvalid". The first row's cells get indexes 0 to 3, the second row's 4 to 7, and so on;
     * customEvent decodes this layout with % 4 and / 4. A cell value is "1" for on, "2" for off
     * and "0" where the cell does not apply to the period type. The payload also carries the event
     * name ("init" or "update"), the lock status from getPageCustomStatus and two prompt texts.
     */
    private void initCustomControl(DynamicObjectCollection dynCollection, String method, int type) {
        List<Map<String, CardPointVo>> phases = new ArrayList<>();
        int index = 0;
        int num = 0;
        // Raised by a work row whose end punch is on, and read by the rest row that follows it,
        // whose opening check cell is then disabled.
        boolean validDisable = false;
        for(DynamicObject dyn:dynCollection){
            Map<String, CardPointVo> cardPointMap = new HashMap<>(16);
            String time = (String)dyn.get("time");
            String timeType = dyn.getString("classtimetype");
            String value = time;
            // Saved rows hold a bare sequence number (see setClassTimeType), so values of up to
            // three characters get the work or rest label in front; longer values are shown as
            // they are.
            if (HRStringUtils.isNotEmpty(time) && time.length() <= 3) {// 仅有序号时补上时段名称
                value = HRStringUtils.equals("1", timeType) ? TakeCardKDString.workTime() + time : TakeCardKDString.restTime() + time;
            }
            cardPointMap.put("time", getCardPointVo(index, value, Boolean.FALSE));
            boolean isWorkTimeStart = dyn.getBoolean("isworktimestart");
            // The index advances once per cell, which keeps four consecutive indexes per row.
            index += 1;
            String workTimeStartValue = isWorkTimeStart ? "1" : "2";
            workTimeStartValue = closeRestTimeSeq(timeType, workTimeStartValue);
            // This flag is passed negated, so only the first row (num 0) has its start cell
            // disabled; in view mode getCardPointVo disables every cell anyway.
            boolean workTimeStartDisable = (num != 0);
            cardPointMap.put("isworktimestart", getCardPointVo(index, workTimeStartValue, !workTimeStartDisable));
            index += 1;
            validDisable = isOpenEndCard(dynCollection, index, num, validDisable, dyn, cardPointMap, timeType);
            index += 1;
            validDisable = isOpenCheckCard(index, validDisable, dyn, cardPointMap, timeType);
            index += 1;

            num += 1;
            phases.add(cardPointMap);
        }
        CustomControl customcontrol = this.getView().getControl("cardsetpoint");
        Map<String, Object> response = new HashMap<>(16);
        response.put("event", method);
        response.put("cardData", phases);
        response.put("type", type);
        response.put("isopenvalid", WTCFormUtils.getPromptMap(this.getView()).get("isopenvalid"));
        response.put("time", WTCFormUtils.getPromptMap(this.getView()).get("time"));
        customcontrol.setData(response);
    }

    /**
     * Work rows always get "0" for the opening check cell. A rest row takes its disabled flag from
     * validDisable, so it is locked when the work row before it has its end punch on. It then
     * resets the flag so the lock does not carry on to later rest rows.
     */
    private boolean isOpenCheckCard(int index, boolean validDisable, DynamicObject dyn, Map<String, CardPointVo> cardPointMap, String timeType) {
        //开通校验场景
        boolean isOpenValid = dyn.getBoolean("isopenvalid");
        String openValidValue = isOpenValid ? "1" : "2";
        boolean openValidDisable = false;
        if (HRStringUtils.equals("1", timeType)) {
            openValidValue = "0";
        } else {
            openValidDisable = validDisable;
            validDisable = false;
        }
        cardPointMap.put("isopenvalid", getCardPointVo(index, openValidValue, openValidDisable));
        return validDisable;
    }

    /**
     * Rest rows get "0" through closeRestTimeSeq, and only the last row (num == size - 1) has its
     * end cell disabled. An end value of "1" raises validDisable for the next rest row. A value of
     * "2" leaves the incoming flag unchanged, and that flag is false there because the rest row
     * before it reset it.
     */
    private boolean isOpenEndCard(DynamicObjectCollection dynCollection, int index, int num, boolean validDisable, DynamicObject dyn, Map<String, CardPointVo> cardPointMap, String timeType) {
        boolean isWorkTimeEnd = dyn.getBoolean("isworktimeend");
        String workTimeEndValue = isWorkTimeEnd ? "1" : "2";
        workTimeEndValue = closeRestTimeSeq(timeType, workTimeEndValue);
        boolean workTimeEndDisable = (num != dynCollection.size() - 1);
        if (StringUtils.equals(workTimeEndValue, "1")) {
            validDisable = true;
        }
        cardPointMap.put("isworktimeend", getCardPointVo(index, workTimeEndValue, !workTimeEndDisable));
        return validDisable;
    }

    /**
     * Turns any value into "0" for rest rows (type "2"), which marks their start and end cells as
     * not applicable; other types keep the value.
     */
    private String closeRestTimeSeq(String timeType, String value) {
        if (HRStringUtils.equals("2", timeType)) {
            value = "0";
        }
        return value;
    }

    /**
     * In view mode every cell is disabled, whatever flag the caller asks for.
     */
    private CardPointVo getCardPointVo(int index, String value, Boolean disable) {
        CardPointVo cardPointVo = new CardPointVo();
        cardPointVo.setIndex(index);
        OperationStatus operationStatus = getView().getFormShowParameter().getStatus();
        cardPointVo.setDisable(operationStatus == OperationStatus.VIEW ? Boolean.TRUE : disable);
        cardPointVo.setValue(value);
        return cardPointVo;
    }

    /**
     * classGetNumStr is read before the switch. In the "classtimenum" branch it therefore holds
     * the required count as it stood before setClassGetNumValue could change or clear it.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String fieldKey = args.getProperty().getName();
        String classGetNumStr = (String)getModel().getValue("classgetnum");
        switch (fieldKey) {
            case "classtimenum":
                setClassGetNumValue();
                // 按考勤班次重新生成时段行
                genTimeNum();

                String classTimeNumStr = (String)getModel().getValue("classtimenum");
                // 如果二者均非空才处理
                if(HRStringUtils.isNotEmpty(classGetNumStr) && HRStringUtils.isNotEmpty(classTimeNumStr)){
                    // 考勤班次 * 2 < 应打卡段次，则重置应打卡段次
                    int classGetNum = Integer.parseInt(classGetNumStr);
                    int classTimeNum = Integer.parseInt(classTimeNumStr);
                    // Example: with 2 periods and a required count of 6, 4 < 6, so the count is
                    // cleared; with 1 period it is set to "2", the only option. Returning here
                    // skips openPunchCard for the old count.
                    if(classTimeNum*2 < classGetNum){
                        String getNum = (classTimeNum == 1 ?  "2":null);
                        getModel().setValue("classgetnum",getNum);
                        return;
                    }

                    // Example: a count of "4" with 3 periods opens one extra end/start pair on the
                    // fresh rows that genTimeNum just built.
                    openPunchCard(classGetNumStr);
                }
                break;
            case "classgetnum":
                // 重新生成时段行并按应打卡段次开启打卡
                if (HRStringUtils.isNotEmpty(classGetNumStr)) {
                    // The rows are rebuilt first, so openPunchCard starts from the default of only
                    // the first start punch and the last end punch.
                    genTimeNum();
                    openPunchCard(classGetNumStr);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns false for an empty list or an empty value, and setClassGetNumValue treats that
     * result as a value to clear.
     */
    private boolean containComboValue(List<ComboItem> list,String comboValue){
        if(CollectionUtils.isEmpty(list) || StringUtils.isEmpty(comboValue)){
            return false;
        }

        for(ComboItem comboItem : list){
            if(StringUtils.equals(comboItem.getValue(),comboValue)){
                return true;
            }
        }

        return false;
    }

    /**
     * Rebuilds the "classgetnum" options from the period count, in ascending order after the
     * reverse. With one period the only option, "2", is selected; otherwise a current value that
     * is no longer offered is cleared. Nothing happens when the period count is blank.
     */
    private void setClassGetNumValue(){
        IDataModel iDataModel = this.getModel();
        String classTimeNum = (String)iDataModel.getValue("classtimenum");
        String classGetNum = (String)iDataModel.getValue("classgetnum");
        ComboEdit comboEdit = this.getControl("classgetnum");
        if(StringUtils.isNotBlank(classTimeNum)){
            List<ComboItem> list = new ArrayList<>(10);
            // 根据考勤班次，计算出其应打卡段次对应的list
            getComboItemList(Integer.parseInt(classTimeNum),list);
            Collections.reverse(list);
            comboEdit.setComboItems(list);

            if(list.size() == 1){
                getModel().setValue("classgetnum","2");
            } else if(!containComboValue(list,classGetNum)){
                // 强制清空
                getModel().setValue("classgetnum",null);
            }
        }
    }

    /**
     * 按班次数生成应打卡段次下拉项（num * 2 递减至 2）
     * @param num 班次段次数
     * @param list 返回值
     * @return 对应的应打卡段次集合
     */
    private  List<ComboItem> getComboItemList(int num,List<ComboItem> list){
        // A null list is replaced with a new one; beforeBindData passes null.
        if(list == null){
            list = new ArrayList<>();
        }

        // The recursion appends values in descending order: num 3 yields "6", "4", "2", and
        // callers reverse the list. A num of 0 or less adds a single value and stops.
        String comboValue = String.valueOf(num * 2);
        list.add(new ComboItem(new LocaleString(comboValue),comboValue));
        if(num > 1){
            num--;
            getComboItemList(num,list);
        }

        return list;
    }

    /**
     * Replaces all entry rows with 2N - 1 rows for N work periods. Work rows sit at even positions
     * with rest rows between them, and no rest row follows the last work period. Only the first
     * work row starts with a start punch and only the last with an end punch, so a fresh layout
     * holds two punches. A blank classtimenum leaves the grid empty, because the rows are deleted
     * before that check.
     */
    private void genTimeNum() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String fromPage = String.valueOf(customParams.get("fromPage"));
        List<DynamicObject> dynamicObjects = Lists.newArrayListWithExpectedSize(16);
        // In revise mode the current rows are collected before they are deleted, so their
        // "entryboid" values can be handed in order to the new rows at the same positions.
        if (HRStringUtils.equals(fromPage, "revise")) {
            dynamicObjects.addAll(this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity"));
        }
        // 清空原来的所有行
        voidEntry();

        IDataModel iDataModel = this.getModel();
        String classTimeNumStr = (String)iDataModel.getValue("classtimenum");
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        if (StringUtils.isNotBlank(classTimeNumStr)) {
            int classTimeNum = Integer.parseInt(classTimeNumStr);
            TableValueSetter tvs = new TableValueSetter();
            int j = 0;
            for (int i = 1; i <= classTimeNum; i++) {
                // 工作时段
                int rowIndex = (i - 1) * 2;
                tvs.set("time", CardConfigConstants.WORK_TIME_SEQ + i, rowIndex);
                tvs.set("classtimetype", "1", rowIndex);
                tvs.set("isworktimestart", i == 1, rowIndex);
                tvs.set("isworktimeend", i == classTimeNum, rowIndex);
                // When there are fewer old rows than new ones, the extra new rows get no
                // entryboid.
                if (!CollectionUtils.isEmpty(dynamicObjects) && dynamicObjects.size() > j) {
                    tvs.set("entryboid", dynamicObjects.get(j++).get("entryboid"), rowIndex);
                }

                // 最后一个班次算完后，不需要算休息时段了
                if (i != classTimeNum) {
                    // 休息时段
                    tvs.set("time", CardConfigConstants.REST_TIME_SEQ + i, rowIndex + 1);
                    tvs.set("classtimetype", "2", rowIndex + 1);
                    tvs.set("isopenvalid", Boolean.FALSE, rowIndex + 1);
                    if (!CollectionUtils.isEmpty(dynamicObjects) && dynamicObjects.size() > j) {
                        tvs.set("entryboid", dynamicObjects.get(j++).get("entryboid"), rowIndex + 1);
                    }
                }
            }
            // The row indexes set in the TableValueSetter become the positions of the new rows,
            // all created in one batch.
            model.batchCreateNewEntryRow("entryentity", tvs);
            // The last row index is (classTimeNum - 1) * 2, e.g. 4 for three periods.
            startEndDisEnable((classTimeNum - 1) * 2);
            getView().updateView("entryentity");

            DynamicObjectCollection dyObjs = getModel().getEntryEntity("entryentity");
            initCustomControl(dyObjs, "update", getPageCustomStatus());
        }
    }

    /**
     * Disables the grid cells for the start punch of row 0 and the end punch of the given row;
     * callers pass the last row index.
     */
    private void startEndDisEnable(int rowIndex) {
        // 设置第一行班次起始时间和末行班次截止时间不可编辑
        this.getView().setEnable(Boolean.FALSE, 0, "isworktimestart");
        this.getView().setEnable(Boolean.FALSE, rowIndex, "isworktimeend");
    }

    /**
     * 上班时间改变
     *
     * @param rowIndex 行号
     * @param value 点击值，"1"为打卡
     */
    private void workStartTimeChange(int rowIndex, String value) {
        // Couples a work row's start punch with the end punch of the previous work row, two
        // positions up, so both are set on or off together. When the start is on, the rest row in
        // between has its opening check forced off and disabled; when it is off, that cell is
        // enabled again and cleared. An empty value keeps the row's current flag and only
        // reapplies this linkage.
        DynamicObjectCollection dyObjs = this.getModel().getEntryEntity("entryentity");
        boolean isWorkStartTime = dyObjs.get(rowIndex).getBoolean("isworktimestart");
        //按点击值更新本行上班卡
        if (!StringUtils.isEmpty(value)) {
            isWorkStartTime = StringUtils.equals(value, "1");
            // The flag is set directly on the row object, and the grid is refreshed by updateView
            // at the end.
            dyObjs.get(rowIndex).set("isworktimestart", isWorkStartTime);
        }
        //联动上一行休息时段及上一工作时段的下班卡
        if (rowIndex - 2 >= 0) {
            if (isWorkStartTime) {
                // 禁用上一行开通校验场景
                this.getView().setEnable(Boolean.FALSE, rowIndex - 1, "isopenvalid");
                this.getModel().setValue("isopenvalid", Boolean.FALSE, rowIndex - 1);
                //上一工作时段下班卡设置为true
                dyObjs.get(rowIndex - 2).set("isworktimeend", Boolean.TRUE);
            } else {
                this.getView().setEnable(Boolean.TRUE, rowIndex - 1, "isopenvalid");
                // Enabling the cell again still resets the check to off.
                dyObjs.get(rowIndex - 1).set("isopenvalid", Boolean.FALSE);
                //上一工作时段下班卡设置为false
                dyObjs.get(rowIndex - 2).set("isworktimeend", Boolean.FALSE);
            }
        }
        //首行上班卡和末行下班卡不可编辑
        startEndDisEnable(dyObjs.size() - 1);
        // 直接刷表格
        this.getView().updateView("entryentity");
    }

    /**
     * 下班时间改变
     *
     * @param rowIndex 行号
     * @param value 点击值，"1"为打卡
     */
    private void workEndTimeChange(int rowIndex, String value) {
        // Mirrors workStartTimeChange toward the next work row. The end punch here and the start
        // punch at rowIndex + 2 are set together. The rest row at rowIndex + 1 gets its opening
        // check disabled and off, or enabled and off.
        DynamicObjectCollection dyObjs = this.getModel().getEntryEntity("entryentity");
        boolean isWorkEndTime = dyObjs.get(rowIndex).getBoolean("isworktimeend");
        //按点击值更新本行下班卡
        if (!StringUtils.isEmpty(value)) {
            isWorkEndTime = StringUtils.equals(value, "1");
            dyObjs.get(rowIndex).set("isworktimeend", isWorkEndTime);
        }
        //联动下一行休息时段及下一工作时段的上班卡
        int length = dyObjs.size();
        // A next work row must exist: with 5 rows, row 2 links to row 4, but row 4 links to
        // nothing.
        if (rowIndex + 2 < length) {
            if (isWorkEndTime) {
                // 禁用下一行开通校验场景
                this.getView().setEnable(Boolean.FALSE, rowIndex + 1, "isopenvalid");
                this.getModel().setValue("isopenvalid", Boolean.FALSE, rowIndex + 1);
                // 下一工作时段上班卡设置为true
                dyObjs.get(rowIndex + 2).set("isworktimestart", Boolean.TRUE);
            } else {
                this.getView().setEnable(Boolean.TRUE, rowIndex + 1, "isopenvalid");
                dyObjs.get(rowIndex + 1).set("isopenvalid", Boolean.FALSE);
                //下一工作时段上班卡设置为false
                dyObjs.get(rowIndex + 2).set("isworktimestart", Boolean.FALSE);
            }
        }
        //首行上班卡和末行下班卡不可编辑
        startEndDisEnable(dyObjs.size() - 1);
        // 直接刷表格
        this.getView().updateView("entryentity");
    }

    /**
     * Handles clicks from the "cardsetpoint" control, sent as the JSON of a CardPointVo; other
     * event names are ignored. Example: index 9 gives row 2, column 1, which is a start punch
     * change on the second work row. Column 0 is the label and does nothing, and every accepted
     * click ends with a full "update" redraw.
     */
    public void customEvent(CustomEventArgs evt) {
        String name = evt.getEventName();
        String args = evt.getEventArgs();
        if (HRStringUtils.equals(name, "btnClick")) {
            CardPointVo cardPointVo = JSON.parseObject(args, CardPointVo.class);
            if (cardPointVo != null) {
                String value = cardPointVo.getValue();
                int index = cardPointVo.getIndex();
                // 每行4列：时段、上班卡、下班卡、开通校验
                int columnNum = index % 4;
                int rowNum = index / 4;
                if (columnNum == 1) {
                    workStartTimeChange(rowNum, value);
                }
                if (columnNum == 2) {
                    workEndTimeChange(rowNum, value);
                }
                if (columnNum == 3) {
                    // The opening check is written through the model and is not linked to any
                    // other row.
                    getModel().setValue("isopenvalid", StringUtils.equals(value, "1"), rowNum);
                }
                DynamicObjectCollection dyObjs = getModel().getEntryEntity("entryentity");
                initCustomControl(dyObjs, "update", getPageCustomStatus());
            }
        }

    }

    /**
     * 统计上下班打卡次数，用于和应打卡段次比较
     *
     * @return 打卡次数
     */
    private String getCardNum() {
        // Counts every start and end flag that is on, across all rows, and returns the total as a
        // string so it can be compared with the string value of "classgetnum". Example: the first
        // start, the row 0 end, the row 2 start and the last end give "4".
        DynamicObjectCollection dyObjs = getModel().getEntryEntity("entryentity");
        //记次
        int cardNumSum = 0;
        for (DynamicObject dynamicObject : dyObjs) {
            boolean isWorkEndTime = dynamicObject.getBoolean("isworktimeend");
            if (isWorkEndTime) {
                cardNumSum += 1;
            }
            boolean isWorkStartTime = dynamicObject.getBoolean("isworktimestart");
            if (isWorkStartTime) {
                cardNumSum += 1;
            }
        }
        return String.valueOf(cardNumSum);
    }

    // 删除所有行，再重新加行
    private void voidEntry() {
        getModel().deleteEntryData("entryentity");
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        IDataModel iDataModel = this.getModel();
        String classTimeNum = (String)iDataModel.getValue("classtimenum");
        ComboEdit comboEdit = this.getControl("classgetnum");
        if(StringUtils.isNotBlank(classTimeNum)){
            List<ComboItem> comboItemList = getComboItemList(Integer.parseInt(classTimeNum),null);
            Collections.reverse(comboItemList);
            comboEdit.setComboItems(comboItemList);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        DynamicObjectCollection dyObjs = getModel().getEntryEntity("entryentity");
        FormOperate operate = (FormOperate) beforeDoOperationEventArgs.getSource();
        String operateKey = operate.getOperateKey();
        switch (operateKey) {
            case "save":
            case "submit":
            case "confirmchange":
            case "submitandaudit":
                String cardNum = getCardNum();
                String classGetNum = (String)getModel().getValue("classgetnum");
                if (!StringUtils.equals(cardNum, classGetNum)) {
                    this.getView().showTipNotification(ResManager.loadResFormat(ResManager.loadKDString("设置的打卡数必须是%s次，请修改。",
                            "TakeCardConfigEdit_0", "wtc-wtbd-formplugin"), "TakeCardConfigEdit1", "wtc-wtbd-formplugin", new Object[] {classGetNum}));
                    beforeDoOperationEventArgs.setCancel(true);
                    return;
                }
                // 考勤班次中，不能超过最大允许次数
                GeneratorNumberService generatorNumberService = new GeneratorNumberService();
                int currentNum = generatorNumberService.getCurrentNum();
                String classTimeNumStr = (String)getModel().getValue("classtimenum");
                int classTimeNum = Integer.parseInt(classTimeNumStr);
                if (classTimeNum > currentNum) {
                    String msg = ResManager.loadResFormat(ResManager.loadKDString("应出勤时段最大为%应打卡对%，请修改。",
                            "TakeCardConfigEdit_1", "wtc-wtbd-formplugin"), "TakeCardConfigEdit2", "wtc-wtbd-formplugin");
                    this.getView().showTipNotification(msg);
                    beforeDoOperationEventArgs.setCancel(true);
                    return;
                }
                setClassTimeType(dyObjs);
                buildTakeCardShape();
                break;
            default:
                break;
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if(args.getOperationResult() != null){
            if(args.getOperationResult().isSuccess()){
                DynamicObjectCollection dyObjs = this.getModel().getEntryEntity("entryentity");
                initCustomControl(dyObjs, "init", getPageCustomStatus());
            }
        }
    }

    /**
     * Writes one text line per work row into "takecardshape". Each line holds a marker or two
     * spaces for the start punch, a line segment, then a marker or two spaces for the end punch,
     * and ends with CRLF. Rest rows add nothing.
     */
    private void buildTakeCardShape() {
        StringBuilder takeCardShape = new StringBuilder();
        DynamicObjectCollection dyObjs = getModel().getEntryEntity("entryentity");
        dyObjs.forEach(object -> {
            String type = object.getString("classtimetype");
            // 工作时段取点
            if (HRStringUtils.equals("1", type)) {
                boolean isWorkStartTime = object.getBoolean("isworktimestart");
                if (isWorkStartTime) {
                    takeCardShape.append('\u25cf');
                } else {
                    takeCardShape.append("  ");
                }
                takeCardShape.append("──");
                boolean isWorkEndTime = object.getBoolean("isworktimeend");
                if (isWorkEndTime) {
                    takeCardShape.append('\u25cf');
                } else {
                    takeCardShape.append("  ");
                }
                takeCardShape.append("\r\n");
            }
        });
        getModel().setValue("takecardshape", takeCardShape);
    }

    /**
     * 按应打卡段次开启前面各工作时段的下班卡
     * @param classGetNumStr 应打卡段次
     */
    private void openPunchCard(String classGetNumStr) {
        if (HRStringUtils.isEmpty(classGetNumStr)) {
            return;
        }
        int classGetNum = Integer.parseInt(classGetNumStr);
        // Starting from the default two punches, each call to workEndTimeChange on work row i * 2
        // opens that row's end and the next work row's start, adding two. Example: a required
        // count of 6 gives (6 - 2) / 2 = 2 calls, on rows 0 and 2, for 6 punches in all. A count
        // of "2" gives no calls.
        classGetNum = (classGetNum - 2) / 2;
        for (int i = 0; i < classGetNum; i++) {
            // Work rows sit at even positions because genTimeNum writes work then rest rows
            // alternately.
            workEndTimeChange(i * 2, "1");
        }
        DynamicObjectCollection dyObjs = getModel().getEntryEntity("entryentity");
        initCustomControl(dyObjs, "update", getPageCustomStatus());
    }

    /**
     * Lists the period counts "1" up to currentNum as options; a value of 0 or less gives an empty
     * list.
     */
    private void setClasstimenum(Integer currentNum){
        ComboEdit comboEdit = this.getControl("classtimenum");
        ArrayList<ComboItem> countList = new ArrayList<>();
        for (int i = 0; i < currentNum; i++) {
            ComboItem comboItem = new ComboItem();
            comboItem.setCaption(new LocaleString(String.valueOf(i+1)));
            comboItem.setValue(String.valueOf(i+1));
            countList.add(comboItem);
        }
        comboEdit.setComboItems(countList);
    }

    /**
     * 按时段类型分别为工作时段和休息时段重新编号
     * @param dyObjs 时段分录
     */
    private void setClassTimeType(DynamicObjectCollection dyObjs){
        int workIndex = 1;
        int restIndex = 1;
        for(DynamicObject dynamicObject : dyObjs){
            String classTimeType = dynamicObject.getString("classtimetype");
            if(HRStringUtils.equals("1",classTimeType)){
                // Example: rows of work, rest, work get "1", "1", "2". initCustomControl later
                // puts the labels back for values of up to three characters.
                dynamicObject.set("time",String.valueOf(workIndex));
                workIndex += 1;
            } else {
                dynamicObject.set("time",String.valueOf(restIndex));
                restIndex += 1;
            }
        }
    }

    /**
     * 锁定时返回1（控件禁用编辑），否则返回0
     */
    private int getPageCustomStatus() {
        // The result goes to the control as "type" in every payload.
        boolean isLock = WTCHisService.isLock(getView());
        return isLock ? 1 : 0;
    }
}
