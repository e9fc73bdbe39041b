/*
 * Runs a punch-card trial for one shift. The user enters punch records, each with a punch time and
 * a base day, and picks a shift. Picking a shift, or editing textfield, rebuilds the result grid
 * with one row per shift segment. The shift picker lists only current shifts whose segment count,
 * card count and take shape match the time sequences passed in the form's custom parameter. On
 * trial, duplicate time and base day pairs stop the run; otherwise the records are sent to a
 * remote sign-card service, and the effective punches it returns are written back into the result
 * grid in row order.
 */
package kd.wtc.wtbd.fromplugin.web.takerule;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.KDDateUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.wtc.wtbd.business.takecard.CardtrialHelper;
import kd.wtc.wtbd.common.vo.takecard.ShiftCardVo;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.shift.ShiftService;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.sign.MultiCardEntryDTO;
import kd.wtc.wtbs.common.model.sign.SignCardDTO;
import kd.wtc.wtbs.common.model.sign.TakeCardRule;
import kd.wtc.wtbs.common.model.sign.TimeSeq;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * Registers itself as the F7 listener of the shift field, so beforeF7Select can narrow the shift
 * list to shifts that fit the time sequences.
 */
public class CardtrialEdit extends HRCoreBaseBillEdit implements BeforeF7SelectListener {
    private static final Log logger = LogFactory.getLog(CardtrialEdit.class);
    /**
     * 班次
     * */
    private static final String SHIFT_ID = "shiftid";
    /**
     * 打卡时间
     * */
    private static final String PUNCHTIME = "punchtime";
    /**
     * 基准日
     * */
    private static final String BASEDAY = "baseday";
    /**
     * 打卡结果
     * */
    private static final String ENTRYENTITY1 = "entryentity1";
    /**
     * Resource key of the duplicate-pair message; the tips pass the loaded message text as the
     * default when loading this key.
     */
    private static final String CARDTRIALEDIT1 = "CardtrialEdit1";
    private String getCardtrialedit1Message() {
        return ResManager.loadKDString("同一个“基准日”，不能出现同一个时间点。", "CardtrialEdit_5", "wtc-wtbd-formplugin", new Object[0]);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only these toolbar items reach itemClick, which acts on the "trial" and "close" keys.
        addItemClickListeners("advcontoolbarap1","close");
        BasedataEdit fieldEdit = this.getView().getControl(SHIFT_ID);
        fieldEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        if (StringUtils.equals(itemKey,"trial")) {
            //试算
            if(checkRepeat()){
                return;
            }
            trialCard();
        } else if (StringUtils.equals(itemKey,"close")) {
            //关闭取消操作
            this.getModel().setDataChanged(false);
            // The data-changed flag is cleared first, so the form's entered rows are not treated
            // as unsaved edits when it closes.
            this.getView().close();
        }
    }

    /**
     * 校验
     * 打卡时间+基准日相同的不允许存在
     */
    private boolean checkRepeat() {
        // Checks every punch row, unlike the per-edit checks in propertyChanged, which only warn.
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        Set<String> set = new HashSet<>();
        for(DynamicObject dynamicObject : entryEntity){
            int punchtime = dynamicObject.getInt(PUNCHTIME);
            String baseday = dynamicObject.getString(BASEDAY);
            // The key joins the punch time and the base day text. For example, two rows with time
            // 600 and the same base day "a" both give "600a", so the second row triggers the tip.
            if(set.contains(punchtime+baseday)){
                this.getView().showTipNotification(ResManager.loadKDString(getCardtrialedit1Message(),CARDTRIALEDIT1,"wtc-wtbd-formplugin",new Object[0]));
                return true;
            }
            // A time of -1 marks an unset punch and is never stored, so unset rows never clash
            // with one another.
            if(-1 != punchtime){
                set.add(punchtime+baseday);
            }
        }

        return  false;
    }

    /**
     * 试算打卡
     */
    private void trialCard(){
        List<SignCardDTO> signCardList = getSignCardData();
        // No usable punch rows means no trial and no message; the result grid keeps its old
        // values.
        if(signCardList == null || signCardList.isEmpty()){
            return;
        }
        // The service receives the punches in time order, whatever order the rows were entered in.
        signCardList.sort(Comparator.comparing(SignCardDTO::getSignDateTime));
        DynamicObject dynamicShift = (DynamicObject)this.getModel().getValue(SHIFT_ID);
        if(dynamicShift == null){
            return;
        }
        Long shiftId = dynamicShift.getLong("id");
        ShiftService shiftService = new ShiftService();
        ArrayList<Long> shiftIdList = new ArrayList<>();
        shiftIdList.add(shiftId);
        Map<Long, Shift> shiftMap = shiftService.getShiftEvalVoMapByVids(shiftIdList);
        Shift shift = shiftMap.get(shiftId);
        // Today's date serves two purposes: it is the check date sent to the service, and it is
        // the reference day that getBaseDay labels results against.
        Date checkDate = WTCDateUtils.toDate(LocalDate.now());
        List<TimeSeq> timeSeqList = getTimeSeqList();
        // Because && binds tighter than ||, a sequence is kept when either its start side has both
        // scopes and a start rule, or its end side has both scopes and an end rule.
        timeSeqList = timeSeqList.stream()
                .filter(t->t.getStartBeforeScope() != null && t.getStartAfterScope() != null && HRStringUtils.isNotEmpty(t.getStartTakeCardRule())
                || t.getEndAfterScope() != null && t.getEndBeforeScope() != null && HRStringUtils.isNotEmpty(t.getEndTakeCardRule())
        )
                .collect(Collectors.toList());
        // The rule carries only the parent's overtime mode plus the filtered sequences.
        TakeCardRule takeCardRule = getTakeCardRule();
        takeCardRule.setTimeSeqList(timeSeqList);
        // A remote call to getEffectiveCard of ISignCardService in the wtpm app; the returned
        // object is cast to the result list without a check.
        List<MultiCardEntryDTO> multiCardEntryList = (List<MultiCardEntryDTO>)WTCServiceHelper.invokeBizService("wtc","wtpm", "ISignCardService","getEffectiveCard", new Object[]{
                signCardList,
                shiftId,
                takeCardRule,
                checkDate

        });

        setResultView(multiCardEntryList,checkDate);
        //试算已完成，请查看结果。
        this.getView().showSuccessNotification(ResManager.loadKDString("试算已完成，请查看结果。", "CardtrialEdit_2", "wtc-wtbd-formplugin", new Object[0]));
        logger.info("CardtrialEdit.trialCard 试算结果size={}",multiCardEntryList.size());
    }
    /**
     * 设置有效打卡结果
     */
    private void setResultView(List<MultiCardEntryDTO> multiCardEntryList,Date checkDate){
        DynamicObjectCollection entryentity1 = this.getModel().getEntryEntity(ENTRYENTITY1);
        // An empty result writes nothing and skips the grid refresh.
        if(CollectionUtils.isEmpty(multiCardEntryList)){
            return;
        }
        int count = 0;
        for(DynamicObject dynamicObject : entryentity1){
            try {
                // The cursor walks the result list in step with the rows: each row takes one
                // result for its start point and one for its end point, but only when that point
                // is set and nonzero, so results must come back in the same order as the start/end
                // points of the rows. Once the results run out, the rows left stay empty.
                if(count >= multiCardEntryList.size()){
                    break;
                }
                MultiCardEntryDTO multiCardEntry = multiCardEntryList.get(count);
                // A null entry does not advance the cursor, so every later row meets the same null
                // and stays empty.
                if(multiCardEntry == null){
                    continue;
                }
                Integer timeSeqStartPoint = (Integer)dynamicObject.get("timeseqstartpoint");
                if(timeSeqStartPoint != null && timeSeqStartPoint != 0 ){
                    // The start side of the row receives the relative effective point and a day
                    // label from getBaseDay.
                    dynamicObject.set("timefield2",multiCardEntry.getRelativeEffectiveCPoint());
                    dynamicObject.set("basedaystart",getBaseDay(multiCardEntry.getEffectivePoint(),checkDate));
                    count++;
                }
                // The start point may have taken the last result.
                if(count >= multiCardEntryList.size()){
                    break;
                }
                multiCardEntry = multiCardEntryList.get(count);
                if(multiCardEntry == null){
                    continue;
                }
                Integer timeSeqEndPoint = (Integer)dynamicObject.get("timeseqendpoint");
                if(timeSeqEndPoint != null && timeSeqEndPoint != 0){
                    // The end side is filled in the same way as the start side, from the next
                    // result.
                    dynamicObject.set("timefield4",multiCardEntry.getRelativeEffectiveCPoint());
                    dynamicObject.set("basedayend",getBaseDay(multiCardEntry.getEffectivePoint(),checkDate));
                    count++;
                }
            } catch (ParseException e) {
                logger.error("时间解析错误:" + e.getMessage());
            }

        }
        // Refreshes the grid so the values set directly on the row objects appear.
        this.getView().updateView(ENTRYENTITY1);
    }
    /**
     *计算基准日
     * @param effectivePoint 生效打卡时间
     * @param checkDate 业务日期
     * */
    private String getBaseDay(Date effectivePoint,Date checkDate) throws ParseException {
        // A new formatter on each call, since SimpleDateFormat keeps internal state and is not
        // thread-safe.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // A missing effective point is labelled "N" instead of being compared.
        if(null == effectivePoint){
            return "N";
        }
        String dateFormatCardPoint = simpleDateFormat.format(effectivePoint);
        String dateFormatBelongs = simpleDateFormat.format(checkDate);

        // Formatting and then parsing back drops the time of day, so both dates are midnight and
        // can be compared with equals.
        Date cardPointDate = simpleDateFormat.parse(dateFormatCardPoint);
        Date baseDate = simpleDateFormat.parse(dateFormatBelongs);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(baseDate);
        //所属日期+1
        calendar.add(Calendar.DATE,1);
        // Labels the day relative to checkDate. The same day gives "D" and the day after gives
        // "C"; for example, a punch late on the evening after checkDate gives "C".
        if(cardPointDate.equals(baseDate)){
            return "D";
        } else if(cardPointDate.equals(calendar.getTime())){
            return "C";
        }else {
            //所属日期-1
            calendar.add(Calendar.DATE,-2);
            if(cardPointDate.equals(calendar.getTime())){
                return  "Q";
            }
        }
        logger.error("wrong effectiveCardPoint");
        // A point more than one day away from checkDate fails the trial with error code 500.
        throw new KDException(new ErrorCode("500","wrong effectiveCardPoint"), new Object[0]);

    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {

        String fieldKey = args.getProperty().getName();
        // The shift is read on every change, but only the two rebuild branches below use it.
        DynamicObject shift = (DynamicObject) this.getModel().getValue(SHIFT_ID);
        //批量生成时间序列
        if ("textfield".equals(fieldKey)) {
            // Both this field and the shift field rebuild the whole result grid, which drops any
            // earlier trial results.
            setTimeSeq(shift);
            return;
        }
        //班次
        if (SHIFT_ID.equals(fieldKey)) {
            setTimeSeq(shift);
            return;

        }
        ChangeData[] changeSet = args.getChangeSet();
        // Changes with no change set are ignored.
        if (changeSet == null || changeSet.length == 0) {
            return;
        }

        // Only the first change entry is examined, so a change spanning several rows checks only
        // the first of them.
        Object newValue = changeSet[0].getNewValue();
        int rowIndex = changeSet[0].getRowIndex();
        if (null == newValue) {
            return;
        }


        //打卡时间
        if (PUNCHTIME.equals(fieldKey)) {
            // Clearing a punch time back to -1 needs no duplicate check.
            if((Integer)newValue ==-1){
                return;
            }
            checkPunchTime((Integer)newValue,rowIndex);
        }

       //基准日
        if (BASEDAY.equals(fieldKey)) {
            checkBaseDay((String)newValue,rowIndex);
        }
    }

    private void checkBaseDay(String newValue,int rowIndex) {
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        // The punch time comes from the model row, and the base day from the new value passed in.
        int punchTimeOnChangeRow = entryEntity.get(rowIndex).getInt(PUNCHTIME);

        for( int i =0;i<entryEntity.size();i++){
            if(i==rowIndex){
                continue;
            }
            int punchtime = entryEntity.get(i).getInt(PUNCHTIME);
            String baseday = entryEntity.get(i).getString(BASEDAY);
            // Only warns; the value is kept, and the full check in checkRepeat blocks the trial
            // later.
            if(punchtime == punchTimeOnChangeRow && punchTimeOnChangeRow != -1 &&baseday.equals(newValue)){
                this.getView().showTipNotification(ResManager.loadKDString(getCardtrialedit1Message(),CARDTRIALEDIT1,"wtc-wtbd-formplugin",new Object[0]));
            }
        }

    }

    /**
     * Mirror of checkBaseDay: the new time is compared with the other rows that have the same base
     * day. The caller has already filtered out -1, so no unset check is needed here.
     */
    private void checkPunchTime(Integer newValue,int rowIndex) {
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        String baseDayOnChangeRow = entryEntity.get(rowIndex).getString(BASEDAY);


        for( int i =0;i<entryEntity.size();i++){
            if(i==rowIndex){
                continue;
            }
            int punchtime = entryEntity.get(i).getInt(PUNCHTIME);
            String baseday = entryEntity.get(i).getString(BASEDAY);
            // newValue is unboxed for the == comparison, so numeric values are compared, not
            // references.
            if(punchtime == newValue&& baseday.equals(baseDayOnChangeRow)){
                this.getView().showTipNotification(ResManager.loadKDString(getCardtrialedit1Message(),CARDTRIALEDIT1,"wtc-wtbd-formplugin",new Object[0]));
            }
        }

    }

    /**
     * 添加打卡记录时限制50条
     * */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        // newentry_1 adds a punch row. Cancelling it at 50 rows keeps this add operation from
        // growing the punch grid past 50 rows.
        if(StringUtils.equals(operate.getOperateKey(),"newentry_1")){
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
            if(entryEntity.size()>=50){
                //新增打卡记录最多为50条
                this.getView().showTipNotification(ResManager.loadKDString("新增打卡记录最多为50条。", "CardtrialEdit_6", "wtc-wtbd-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }
    }

    /**
     * 设置时间点序列——打卡结果
     * */
    private void setTimeSeq(DynamicObject shift) {
        // The cast gives access to deleteEntryData and batchCreateNewEntryRow, which the rest of
        // the method uses.
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        if(null == shift){
            // With no shift chosen, the result grid is emptied and nothing is rebuilt.
            model.deleteEntryData(ENTRYENTITY1);
            return;
        }
        List<ShiftCardVo> shiftCardVoList = CardtrialHelper.getShiftInfoList(shift);
        // An empty field list is passed, so each value is set with its field name and its row
        // index.
        TableValueSetter vs = new TableValueSetter(new String[0]);
        model.deleteEntryData(ENTRYENTITY1);
        model.beginInit();
        //时段序号
        int num = 0;
        for (ShiftCardVo shiftCardVo : shiftCardVoList) {

            TableValueSetter tableValueSetter = vs.addRow(new Object[0]);
            // Segments are numbered from 1: the first segment (num 0) shows timeseq 1.
            int timeSeq = num+1;
            tableValueSetter.set("timeseq", timeSeq, num);
            //获取是否工作时间起始
            Boolean isWorkTimeStart = shiftCardVo.getWorkTimeStart();
            // A segment that is not a work start leaves timeseqstartpoint empty. setResultView
            // then treats the row as having no start point and uses no result for it.
            if (isWorkTimeStart){
                //获取开始时间
                tableValueSetter.set("timeseqstartpoint", shiftCardVo.getShiftStartDate(),num);
            }
            //获取是否工作时间结束
            Boolean isWorkTimeEnd = shiftCardVo.getWorkTimeEnd();
            if (isWorkTimeEnd) {
                //获取结束时间
                tableValueSetter.set("timeseqendpoint", shiftCardVo.getShiftEndDate(),num);
            }

            num++;
        }
        // All rows are created in one batch, inside the beginInit and endInit pair.
        model.batchCreateNewEntryRow(ENTRYENTITY1, vs);
        this.getView().updateView(ENTRYENTITY1);
        model.endInit();
    }

    /**获取取卡规则（加班取卡模式取自父页面）*/
    private TakeCardRule getTakeCardRule() {
        IFormView parentView = this.getView().getParentView();
        TakeCardRule takeCardRule = new TakeCardRule();
        // Without a parent view, the rule keeps its default overtime mode.
        if (null != parentView) {
            DynamicObject dataEntity = parentView.getModel().getDataEntity();
            boolean isOvertimetaken = dataEntity.getBoolean("isotapplytakecard");
            takeCardRule.setOvertimeTakeCardMode(isOvertimetaken);
        }
        return takeCardRule;

    }
    /**
     * 获取时段
     */
    private List<TimeSeq> getTimeSeqList() {
        // The sequences come from the "timeSeqList" custom parameter, either as a JSONArray or as
        // a JSON string. Any other type, or no parameter, gives an empty list.
        Object customParam = this.getView().getFormShowParameter().getCustomParam("timeSeqList");
        JSONArray jsonArray = null;
        if(customParam instanceof JSONArray){
            jsonArray = (JSONArray)customParam;
        }
        else if(customParam instanceof String ){
            jsonArray=JSON.parseArray((String)customParam);
        }

        if(jsonArray != null){
            // The array is serialized again so fastjson can bind each element to TimeSeq.
            return JSON.parseArray(jsonArray.toJSONString(), TimeSeq.class);
        }
        return new ArrayList<>();
    }

    /**
     * 获取打卡记录
     */
    private List<SignCardDTO> getSignCardData() {
        return this.transToSignCardList(this.getModel().getEntryEntity("entryentity"));
    }

    /**
     * 打卡记录转为打卡数据
     */
    private List<SignCardDTO> transToSignCardList(DynamicObjectCollection entryentity) {
        List<SignCardDTO> signCardList = new ArrayList<>();

        for(DynamicObject dynamicObject : entryentity) {
            // The value goes through its string form so any numeric type parses to a long; -1 rows
            // are not sent.
            Long punchtime = Long.parseLong(dynamicObject.get("punchtime").toString());
            if (punchtime == -1L){
                continue;
            }
            SignCardDTO signCard = new SignCardDTO();
            //当天零点
            Date zero = CardtrialHelper.getZeroDate(new Date());
            Calendar baseday = CardtrialHelper.getSpecificCalendar(zero, (String)dynamicObject.get("baseday"), Integer.parseInt(punchtime.toString()));
            // Converts through a LocalDateTime in the system time zone and back to an instant. The
            // local and UTC sign times therefore both hold the same instant.
            LocalDateTime localDateTime = baseday.getTime().toInstant().atZone(KDDateUtils.getSysTimeZone().toZoneId()).toLocalDateTime();
            signCard.setSignDateTime(Date.from(localDateTime.atZone(KDDateUtils.getSysTimeZone().toZoneId()).toInstant()));
            signCard.setSignDateTimeUtc(Date.from(localDateTime.atZone(KDDateUtils.getSysTimeZone().toZoneId()).toInstant()));
            signCardList.add(signCard);
        }
        return signCardList;

    }
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
        List<TimeSeq> timeSeqList = this.getTimeSeqList();
        int timeSeqNum = timeSeqList.size();
        // Without time sequences, no filter is set and the picker shows its unfiltered list.
        if (timeSeqNum == 0) {
            return;
        }
        int cardGetNum = 0;
        // Counts each side that has a rule. For example, one sequence with both rules plus one
        // with only a start rule gives 3.
        for (TimeSeq timeSeq : timeSeqList) {
            if (!StringUtils.isEmpty(timeSeq.getStartTakeCardRule())) {
                cardGetNum++;
            }
            if (!StringUtils.isEmpty(timeSeq.getEndTakeCardRule())) {
                cardGetNum++;
            }
        }
        // In that example, the query asks for shifts with 2 working sections and 3 cards, and
        // passes "0" for offnonplan.
        Map<Long, List<ShiftCardVo>> shiftCardMap = this.queryShiftCardMap(timeSeqNum, cardGetNum,"0");
        List<Long> idList = this.getIdList(shiftCardMap, timeSeqList);
        String fieldKey = event.getProperty().getName();
        if (StringUtils.equals(fieldKey,SHIFT_ID)) {
            // The id filter is applied only when the F7 belongs to the shift field.
            showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", idList));
        }


    }

    private List<Long> getIdList(Map<Long, List<ShiftCardVo>> shiftMap, List<TimeSeq> timeSeqList) {
        // No candidate shifts gives an empty id list for the filter.
        if (CollectionUtils.isEmpty(shiftMap)) {
            return new ArrayList<>();
        }
        int timeSeqNum = timeSeqList.size();
        List<Long> idList = new LinkedList<>();
        for (Map.Entry<Long, List<ShiftCardVo>> entry : shiftMap.entrySet()) {
            int num = 1;

            boolean isMatch ;
            List<ShiftCardVo> shiftCardVos = entry.getValue();
            if (num <= timeSeqNum) {
                // A shift is kept when CardtrialHelper.matchTakeShape accepts its merged segments
                // against the sequences. The id order follows the map's iteration order.
                isMatch = CardtrialHelper.matchTakeShape(shiftCardVos, timeSeqList);
                if (isMatch){
                idList.add(entry.getKey());
                }

            }
        }
        return idList;
    }

    private Map<Long, List<ShiftCardVo>> queryShiftCardMap(int timeSeqNum, int cardGetNum,String offnonplan) {
        //查询当前生效的正常班次
        HRBaseServiceHelper shiftHelper = new HRBaseServiceHelper("wtbd_shift");
        // Selects shifts with status "C" that are the current version and have exactly the given
        // segment count, card count and offnonplan value.
        DynamicObject[] dys = shiftHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("status", "=", "C"), new QFilter("workingsections", "=", timeSeqNum), new QFilter("cardsnum", "=", cardGetNum), new QFilter("offnonplan", "=", offnonplan), WTCHisServiceHelper.isCurrentVersion(true)});
        if (dys != null && dys.length != 0) {
            //合并工作时段shift.entryentity
            Map<Long, List<ShiftCardVo>> shiftMap = new HashMap<>(16);
            for (DynamicObject dy : dys) {
                List<ShiftCardVo> result = new ArrayList<>();
                DynamicObjectCollection shiftEntry = dy.getDynamicObjectCollection("entryentity");
                int num = 0;
                int lastDate = 0;

                for (DynamicObject dynamicObject : shiftEntry) {
                    ShiftCardVo shiftCardVo = new ShiftCardVo();
                    String outWorkType = dynamicObject.getString("outworktype");
                    // Rows with outworktype "B" are left out. lastDate keeps the previous kept
                    // row's end, so merging can join across them.
                    if (StringUtils.equals(outWorkType,"B")){
                        continue;
                    }

                    shiftCardVo.setId(dynamicObject.getLong("id"));
                    shiftCardVo.setWorkTimeStart(dynamicObject.getBoolean("isworktimestart"));
                    shiftCardVo.setWorkTimeEnd(dynamicObject.getBoolean("isworktimeend"));
                    shiftCardVo.setShiftEndDate(dynamicObject.getInt("shiftenddate"));
                    // The first kept row is never merged; every later row is compared with the end
                    // of the previous kept segment.
                    if (num != 0) {
                        int startDate = dynamicObject.getInt("shiftstartdate");
                        ShiftCardVo upShiftCardVo = result.get(result.size() - 1);
                        // A row that starts where the last one ended is folded into it: only its
                        // end flag is copied, and lastDate moves on. For example, rows 480–720 and
                        // 720–1020 give one entry with the first row's id and end date 720, the
                        // second row's end flag, and lastDate 1020.
                        if (startDate == lastDate) {
                            upShiftCardVo.setWorkTimeEnd(shiftCardVo.getWorkTimeEnd());
                            lastDate = shiftCardVo.getShiftEndDate();
                            continue;
                        }
                    }

                    // lastDate is set after each kept segment so the next row can be compared with
                    // it.
                    lastDate = shiftCardVo.getShiftEndDate();
                    result.add(shiftCardVo);
                    num++;

                }
                // Keyed by shift id, so each shift appears once with its merged segment list.
                shiftMap.put(dy.getLong("id"), result);
            }

            return shiftMap;
        } else {
            // No matching shifts gives an empty map, which getIdList turns into an empty id list.
            return new HashMap<>();
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        // The data-changed flag is reset on every close path, including closes that do not come
        // from the toolbar.
        super.beforeClosed(event);
        //取消数据更改
        this.getModel().setDataChanged(false);
    }
}
