/*
 * Backs a bill edit form whose per-segment settings live in embedded "wtbd_timeseq" child pages,
 * one per segment, in containers "worktimeflex1", "worktimeflex2" and so on. Pages open from the
 * saved entry rows when a bill loads, or from the selected config's rows when "takecardconfig"
 * changes. Each page id is cached under "pageId2TimeSeqNum" with the comma-joined keys of its
 * required fields. Save-like operations check the pages against those keys and copy them into the
 * "wtbd_tcardruleentry" entry, unless "isoff" is set. On close, page values are compared with the
 * saved rows, so unsaved segment edits also trigger the discard prompt.
 */
package kd.wtc.wtbd.fromplugin.web.takerule;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.wtc.wtbd.common.vo.takecard.TimeSeqWrapper;
import kd.wtc.wtbs.common.constants.takecard.CardRuleConstants;
import kd.wtc.wtbs.common.model.sign.TimeSeq;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtbd.common.enums.TakeCardRuleRefDayEnum;

/**
 * description: 取卡规则编辑页面
 */
public class TakeCardRuleEdit extends HRCoreBaseBillEdit implements BeforeF7SelectListener {

    /**
     * Used only by createFormParameter, to log each child page it opens.
     */
    private static Log logger = LogFactory.getLog(TakeCardRuleEdit.class);

    /**
     * Chooses how segment pages are set up once the bill data is bound. A copy or history-action
     * add-new, and any edit or view, rebuilds the pages from the saved entry rows. A plain add-new
     * closes any open pages, so none show until a config is picked. Afterwards the config fields
     * are made required only while "isoff" is false.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        OperationStatus operationStatus = this.getView().getFormShowParameter().getStatus();
        switch (operationStatus) {
            case ADDNEW:
                // The copy case is recognized either by the "fromHisAction" value of the
                // "fromPage" custom parameter or by a true "iscopy" parameter.
                if ("fromHisAction".equals(getView().getFormShowParameter().getCustomParam("fromPage"))
                        || (getView().getFormShowParameter().getCustomParam("iscopy") != null && (Boolean)getView().getFormShowParameter().getCustomParam("iscopy"))) {
                    WTCPageCache cache = new WTCPageCache(this.getView());
                    // "copynew" is written by the "new" operation in beforeDoOperation. When it is
                    // present the rebuild is skipped and control falls through to deleteTimeSeq,
                    // as for a plain add-new.
                    String copyNew = cache.get("copynew", String.class);
                    // 复制新增，需要初始化范围字段
                    if (HRStringUtils.isEmpty(copyNew)) {
                        initTakecardShape();
                        break;
                    }
                }
                // With the page map removed, checkNull reports a missing config until a
                // takecardconfig change opens new pages through propertyChanged.
                deleteTimeSeq();
                break;
            case EDIT:
            case VIEW:
                initTakecardShape();
                break;
            default:
                break;
        }

        // Runs after every branch of the switch, including statuses it ignores, so the required
        // markers follow the stored "isoff" value.
        Boolean isOff = (Boolean)this.getModel().getValue("isoff");
        this.setTakecardconfigMustInput(!isOff);
    }

    /**
     * 加载时初始化参数
     */
    private void initTakecardShape() {
        // The saved rows are cached as a TimeSeqWrapper and the config-change flag is cleared
        // before any page opens, because addTakeCardScopePage reads both from the cache. Reversing
        // the order would leave it with no rows or a stale flag.
        IFormView view = this.getView();
        WTCPageCache cache = new WTCPageCache(view);
        int rowCount = this.getModel().getEntryRowCount("wtbd_tcardruleentry");
        // 分录信息初始化
        cache.put("wtam_tcscopeEntryCollection",
                wrapEntryCollection(this.getModel().getEntryEntity("wtbd_tcardruleentry")));
        // False makes addTakeCardScopePage take field visibility from the saved rows instead of
        // querying the config. propertyChanged sets it back to true when the config changes.
        cache.put("cardConfigkeyIsChange", false);
        // Opens one page per saved row. addTakeCardScopePage indexes the cached list with i - 1,
        // and both the count and the list come from the same entry, so they stay equal. For a bill
        // with 3 rows, pages 1 to 3 open into worktimeflex1 to worktimeflex3.
        this.addTakeCardScopePage(rowCount);
    }

    /**
     * Registers clicks on "cardtrial", handled in click, and registers this plugin as the F7
     * listener of "takecardconfig" so that beforeF7Select can filter the config list by effective
     * date.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("cardtrial");
        BasedataEdit fieldEdit = this.getView().getControl("takecardconfig");
        fieldEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Only the "cardtrial" key is acted on here; other clicks are left to the base class.
        Control source = (Control)evt.getSource();
        if (StringUtils.equals(source.getKey(), "cardtrial")) {
            openCardtrial();
        }
    }

    /**
     * Reacts to three fields. "isoff" toggles whether the config fields are required.
     * "takecardconfig" replaces all segment pages with ones built from the new config. "bsed"
     * clears a config whose own start date is later than the rule's.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {

        String fieldKey = args.getProperty().getName();
        switch (fieldKey) {
            case "isoff":
                Boolean isOff = (Boolean)this.getModel().getValue("isoff");
                this.setTakecardconfigMustInput(!isOff);
                break;
            case "takecardconfig":
                IFormView formView = this.getView();
                WTCPageCache cache = new WTCPageCache(formView);
                // Setting the flag before addTakeCardScopePage runs makes it query the chosen
                // config from the database for field visibility instead of reading the cached
                // saved rows. Only initTakecardShape sets it back to false.
                cache.put("cardConfigkeyIsChange", true);
                // 取卡配置key改变时，重置取卡备注
                deleteTimeSeq();
                // When the config has been cleared, as the bsed branch does, the old pages are
                // closed and none are reopened.
                DynamicObject takeCardConfig = (DynamicObject)this.getModel().getValue("takecardconfig");
                if (takeCardConfig != null) {
                    String classTimeNum = takeCardConfig.getString("classtimenum");
                    if (StringUtils.isNotBlank(classTimeNum)) {
                        // A config with classtimenum "2", for example, opens pages 1 and 2; a
                        // blank count opens none.
                        this.addTakeCardScopePage(Integer.parseInt(classTimeNum));
                    }
                }
                break;
            case "bsed":
                Date bsed = this.getModel().getDataEntity().getDate("bsed");
                LocalDate takeRuleLocalDate = WTCDateUtils.toLocalDate(bsed);
                Object cardConfig = this.getModel().getValue("takecardconfig");
                if (cardConfig != null && takeRuleLocalDate != null) {
                    // The config's start date is read through the reference path
                    // takecardconfig.bsed on the bill's own data entity.
                    Date takeconfigDate = this.getModel().getDataEntity().getDate("takecardconfig.bsed");
                    LocalDate takeconfigLocalDate = WTCDateUtils.toLocalDate(takeconfigDate);
                    // A rule may not start before its config takes effect, so an earlier bsed
                    // drops the config, which again triggers the takecardconfig branch. A cleared
                    // bsed keeps the config.
                    if (takeRuleLocalDate.isBefore(takeconfigLocalDate)) {
                        this.getModel().setValue("takecardconfig", null);
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Copies classtimenum, classgetnum and takecardshape from the selected config into the bill's
     * header fields of the same names. Nothing is copied when the localized name value is null or
     * no config is selected. beforeDoOperation calls it on save, after the entry is rebuilt.
     */
    private void setTakeConfigDes() {
        IDataModel model = this.getModel();
        String name = ((ILocaleString)model.getValue("name")).getLocaleValue();
        if (name != null) {
            DynamicObject takeCardConfig = (DynamicObject)this.getModel().getValue("takecardconfig");
            if (null != takeCardConfig) {
                // 时段数
                String classTimeNum = takeCardConfig.getString("classtimenum");
                model.setValue("classtimenum", classTimeNum);
                // 班次数
                String classGetNum = takeCardConfig.getString("classgetnum");
                model.setValue("classgetnum", classGetNum);
                // 取卡形状
                String takeCardShape = takeCardConfig.getString("takecardshape");
                model.setValue("takecardshape", takeCardShape);
            }
        }
    }

    /**
     * 清除动态创建的取卡备注页面，各时段的取卡备注页
     */
    public void deleteTimeSeq() {
        // Each recorded child page is closed through its "close" operation, and sendFormAction
        // pushes that action to the client. Removing the map afterwards means
        // getChildFormViewData, checkNull and checkChange see no segments. With no recorded pages
        // nothing happens.
        IFormView formView = this.getView();
        WTCPageCache cache = new WTCPageCache(formView);
        Map<String, String> pageIdMap = (Map<String, String>)cache.get("pageId2TimeSeqNum", LinkedHashMap.class);
        if (!CollectionUtils.isEmpty(pageIdMap)) {
            pageIdMap.forEach((key, val) -> {
                IFormView baseView = formView.getView(key);
                baseView.invokeOperation("close");
                formView.sendFormAction(baseView);
            });
            cache.remove("pageId2TimeSeqNum");
        }

    }

    /**
     * 添加时间段页面
     */
    private void addTakeCardScopePage(int num) {
        // For segments 1 to num, picks the list of field keys to show and opens one child page per
        // segment with that list. The list comes from the cached saved rows when the config is
        // unchanged, and from the freshly queried config otherwise.
        WTCPageCache cache = new WTCPageCache(this.getView());
        TimeSeqWrapper timeSeqWrapper =
                cache.get("wtam_tcscopeEntryCollection", TimeSeqWrapper.class);
        DynamicObject dynamicObject = null;
        // 是否修改取卡配置
        Boolean cardConfigIsChange = cache.get("cardConfigkeyIsChange", Boolean.class);
        if (cardConfigIsChange) {
            // 获取取卡配置
            DynamicObject takeCardConfig = (DynamicObject)this.getModel().getValue("takecardconfig");
            HRBaseServiceHelper takeCardConfigHelper = new HRBaseServiceHelper("wtbd_takecardconfig");
            // Requires a selected config, since takeCardConfig is dereferenced directly.
            dynamicObject = takeCardConfigHelper.queryOne(takeCardConfig.getPkValue());
        }
        for (int i = 1; i <= num; i++) {
            List<String> keyList = null;
            // When the config is unchanged and no saved rows were cached, keyList stays null and
            // no page opens. The config path always returns a list, possibly empty, so its page
            // always opens and is at most hidden.
            if (!cardConfigIsChange) {
                // 根据取卡范围设置控制取卡方式、范围等字段显示与否
                if (timeSeqWrapper != null) {
                    List<TimeSeq> timeSeqList = timeSeqWrapper.getTimeSeqList();
                    // Segment i maps to saved row i - 1, so segment 1 reads row 0.
                    keyList = this.setAttChangeByScope(timeSeqList.get(i - 1));
                }
            } else {
                // 根据取卡配置设置取卡方式、范围等字段显示与否
                keyList = this.timeSeqAttChange(dynamicObject, i);
            }
            if (keyList != null) {
                this.addOneTakeCardScopePage(i, keyList);
            }
        }

    }

    /**
     * Checks the segment pages first: checkNull returns true after showing a tip, and then the
     * trial form is not opened. Otherwise the modal "wtbd_tctestcomp" form receives the current
     * page values under "timeSeqList", unsaved edits included, in segment order.
     */
    private void openCardtrial() {
        if (checkNull()) {
            return;
        }
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId("wtbd_tctestcomp");
        billShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        billShowParameter.setShowTitle(true);
        List<TimeSeq> timeSeqList = new ArrayList<>(this.getChildFormViewData(getView()).values());
        billShowParameter.setCustomParam("timeSeqList", timeSeqList);
        getView().showForm(billShowParameter);
    }

    /**
     * Reads the live data of each recorded child page in the map's iteration order and numbers the
     * results 1, 2, 3 consecutively. A page that no longer exists or has no loaded data is skipped
     * without using a number. With three recorded pages where the second is not loaded, the result
     * holds the first page under 1 and the third under 2.
     */
    public Map<Integer, TimeSeq> getChildFormViewData(IFormView view) {
        WTCPageCache pageCache = new WTCPageCache(view);
        Map<String, String> pageIdMap =
                (Map<String, String>)pageCache.get("pageId2TimeSeqNum", LinkedHashMap.class);
        Map<Integer, TimeSeq> childViewMap = new LinkedHashMap<>();
        TimeSeq timeSeq = null;
        int num = 1;
        if (!CollectionUtils.isEmpty(pageIdMap)) {
            for (Map.Entry<String, String> entry : pageIdMap.entrySet()) {
                IFormView baseView = view.getView(entry.getKey());
                if (baseView != null && baseView.getModel().isDataLoaded()) {
                    DynamicObject timeSeqObject = baseView.getModel().getDataEntity(true);
                    timeSeq = transToTimeSeqVo(timeSeqObject);
                    // The number is also written into the TimeSeq itself, because transToTimeSeqVo
                    // leaves it unset.
                    timeSeq.setTimeSeq(num);
                    childViewMap.put(num, timeSeq);
                    num++;
                }
            }
        }
        return childViewMap;
    }

    /**
     * Produces one TimeSeq per entry row in row order, so list index i matches entry row i, which
     * addTakeCardScopePage relies on.
     */
    private TimeSeqWrapper wrapEntryCollection(DynamicObjectCollection entryEntity) {
        List<TimeSeq> timeSeqList = new ArrayList<>();
        for (DynamicObject dynamicObject : entryEntity) {
            timeSeqList.add(transToTimeSeqVo(dynamicObject));
        }
        return new TimeSeqWrapper(timeSeqList);
    }

    /**
     * Copies the four start fields and the four end fields. It works on entry rows and on child
     * page data alike because both use these property keys.
     */
    private TimeSeq transToTimeSeqVo(DynamicObject dynamicObject) {
        TimeSeq timeSeq = new TimeSeq();
        timeSeq.setStartBeforeScope((Integer)dynamicObject.get("sbeforescope"));
        timeSeq.setStartAfterScope((Integer)dynamicObject.get("safterscope"));
        timeSeq.setStartTakeCardRule((String)dynamicObject.get("stakecardrule"));
        timeSeq.setStartTakeCardSameLen((String)dynamicObject.get("stakecardsamelen"));
        timeSeq.setEndAfterScope((Integer)dynamicObject.get("eafterscope"));
        timeSeq.setEndBeforeScope((Integer)dynamicObject.get("ebeforescope"));
        timeSeq.setEndTakeCardRule((String)dynamicObject.get("etakecardrule"));
        timeSeq.setEndTakeCardSameLen((String)dynamicObject.get("etakecardsamelen"));
        return timeSeq;
    }

    /**
     * Builds the parameter that embeds a "wtbd_timeseq" page in the container "worktimeflex" plus
     * num (for example "worktimeflex2" for segment 2) under the given parent page. The child
     * receives its segment number and the startRule and endRule flags as custom parameters. It
     * opens in this form's status, so a viewed bill shows its segments in view status too.
     */
    public FormShowParameter createFormParameter(String pageId, int num, boolean startRule, boolean endRule) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("worktimeflex" + num);
        showParameter.setFormId("wtbd_timeseq");
        showParameter.setParentPageId(pageId);
        showParameter.setCustomParam("num", num);
        showParameter.getCustomParams().put("startRule", startRule);
        showParameter.getCustomParams().put("endRule", endRule);
        showParameter.setStatus(this.getView().getFormShowParameter().getStatus());
        showParameter.setSendToClient(true);
        logger.info("打开动态页面 {}", num);
        return showParameter;
    }

    /**
     * Opens the child page for segment num, shows or hides its container, and records the page in
     * the cached "pageId2TimeSeqNum" map.
     */
    private void addOneTakeCardScopePage(int num, List<String> keyList) {
        IFormView formView = this.getView();
        WTCPageCache cache = new WTCPageCache(formView);
        // Segment 1 starts a new map and discards any earlier one, while later segments add to the
        // cached map. Segments must therefore be added in order from 1 within one pass, so that
        // the map exists.
        Map<String, String> pageIds = (num == 1) ? new LinkedHashMap<>(16)
                : (Map<String, String>)cache.get("pageId2TimeSeqNum", LinkedHashMap.class);
        // Only the two rule keys decide visibility, because setAttChange and setAttChangeByScope
        // always add each rule key together with its two scope keys.
        boolean startRule = keyList.contains("stakecardrule");
        boolean endRule = keyList.contains("etakecardrule");
        FormShowParameter showParameter = this.createFormParameter(formView.getPageId(), num, startRule, endRule);
        formView.showForm(showParameter);
        // 如果所有字段都为隐藏，则控制整个分录的隐藏
        if (!startRule && !endRule) {
            formView.setVisible(false, "worktimeflex" + num);
        } else {
            formView.setVisible(true, "worktimeflex" + num);
        }
        String pageId = showParameter.getPageId();
        // The stored value is the comma-joined required keys, for example
        // "sbeforescope,safterscope,stakecardrule" for a start-only segment. isMustInputError
        // later searches this string.
        pageIds.put(pageId, StringUtils.join(keyList, ","));
        cache.put("pageId2TimeSeqNum", pageIds);
    }

    /**
     * 时间段字段
     */
    private List<String> timeSeqAttChange(DynamicObject dynamicObject, int num) {
        // Segment num uses config row (num - 1) * 2, so segments 1, 2 and 3 read rows 0, 2 and 4.
        // When the config has no such row, the empty list returned hides that segment's container.
        DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection("entryentity");
        int workNum = (num - 1) * 2;
        if (!CollectionUtils.isEmpty(dynamicObjectCollection) && dynamicObjectCollection.size() > workNum) {
            return this.setAttChangeByConfig(dynamicObjectCollection.get((num - 1) * 2));
        }
        return new ArrayList<>();
    }

    /**
     * 根据取卡范围设置控制取卡方式、范围等字段显示与否
     */
    private List<String> setAttChangeByScope(TimeSeq timeSeq) {
        // Derives visibility from a saved row. A non-empty start rule makes the three start keys
        // required, and a non-empty end rule the three end keys. A row with only stakecardrule
        // filled gives sbeforescope, safterscope and stakecardrule.
        List<String> list = new LinkedList<>();

        boolean isWorkTimeStart = !StringUtils.isEmpty(timeSeq.getStartTakeCardRule());
        if (isWorkTimeStart) {
            list.add("sbeforescope");
            list.add("safterscope");
            list.add("stakecardrule");
        }
        boolean isWorkTimeEnd = !StringUtils.isEmpty(timeSeq.getEndTakeCardRule());
        if (isWorkTimeEnd) {
            list.add("ebeforescope");
            list.add("eafterscope");
            list.add("etakecardrule");
        }
        return list;
    }

    /**
     * 根据取卡配置设置取卡方式、范围等字段显示与否
     */
    private List<String> setAttChangeByConfig(DynamicObject dynamicObject) {
        // Only config rows of type "1" use their start and end flags. Any other type returns an
        // empty list, which hides the segment.
        List<String> list = new LinkedList<>();
        dynamicObject.getString("time");
        String type = dynamicObject.getString("classtimetype");
        // 时段类型为打卡时，是否上下班时段被隐藏
        if (HRStringUtils.equals("1", type)) {
            boolean isWorkTimeStart = dynamicObject.getBoolean("isworktimestart");
            boolean isWorkTimeEnd = dynamicObject.getBoolean("isworktimeend");
            return this.setAttChange(isWorkTimeStart, isWorkTimeEnd);
        }
        return list;
    }

    /**
     * Uses the same key groups as setAttChangeByScope, chosen here by the config row's boolean
     * flags.
     */
    private List<String> setAttChange(boolean isWorkTimeStart, boolean isWorkTimeEnd) {
        List<String> list = new LinkedList<>();
        if (isWorkTimeStart) {
            list.add("sbeforescope");
            list.add("safterscope");
            list.add("stakecardrule");
        }
        if (isWorkTimeEnd) {
            list.add("ebeforescope");
            list.add("eafterscope");
            list.add("etakecardrule");
        }
        return list;
    }

    /**
     * Returns true, after showing a tip, when the bill must not proceed. That happens when no
     * segment page is recorded, reported as a missing config, or when some segment lacks a
     * required value. Missing values are appended to a buffer seeded with the base prompt, so a
     * buffer still equal to that prompt means every segment passed.
     */
    private boolean checkNull() {
        IFormView view = this.getView();
        WTCPageCache pageCache = new WTCPageCache(view);
        Map<String, String> pageIdMap =
                (Map<String, String>)pageCache.get("pageId2TimeSeqNum", LinkedHashMap.class);
        int num = 1;
        String baseMsg = ResManager.loadKDString("请按要求填写：", "TakeCardRuleEdit_1", "wtc-wtbd-formplugin",
                new Object[0]);
        StringBuilder bufAll = new StringBuilder(baseMsg);
        if (CollectionUtils.isEmpty(pageIdMap)) {
            String msg = ResManager.loadKDString("请选择“取卡配置”。", "TakeCardRuleEdit_3",
                    "wtc-wtbd-formplugin", new Object[0]);
            view.showTipNotification(msg);
            return true;
        }
        this.verificationTakeCardRanges(view, pageIdMap, num, bufAll);
        if (!StringUtils.equals(baseMsg, bufAll)) {
            view.showTipNotification(bufAll.toString());
            return true;
        }
        return false;
    }

    /**
     * For each recorded page, collects the labels of required fields left empty, plus an empty
     * same-length field under rule "5". Each failing segment then adds one numbered line to
     * bufAll. A page that cannot be found is skipped before num++, so it uses no segment number.
     */
    private void verificationTakeCardRanges(IFormView view, Map<String, String> pageIdMap, int num,
                                            StringBuilder bufAll) {
        for (Map.Entry<String, String> entry : pageIdMap.entrySet()) {
            StringBuilder buf = new StringBuilder();
            IFormView baseView = view.getView(entry.getKey());
            String require = entry.getValue();
            if (baseView == null) {
                continue;
            }
            DynamicObject timeSeqObject = baseView.getModel().getDataEntity(true);
            this.validationTime(buf, require, timeSeqObject, "sbeforescope",
                    ResManager.loadKDString("“时段开始前范围（分钟）”、",
                            "TakeCardRuleEdit_37", "wtc-wtbd-formplugin", new Object[0]));
            this.validationTime(buf, require, timeSeqObject, "safterscope",
                    ResManager.loadKDString("“时段开始后范围（分钟）”、",
                            "TakeCardRuleEdit_38", "wtc-wtbd-formplugin", new Object[0]));
            this.validationTime(buf, require, timeSeqObject, "stakecardrule",
                    ResManager.loadKDString("“(时段开始)取卡方式”、",
                            "TakeCardRuleEdit_39", "wtc-wtbd-formplugin", new Object[0]));

            // 最近卡点距离一致
            String sTakeCardRule = timeSeqObject.getString("stakecardrule");
            // Rule code "5" makes stakecardsamelen required, although that key is never in the
            // page's required-key list.
            if (StringUtils.equals(sTakeCardRule, "5")) {
                String sTakeCardSameLen = timeSeqObject.getString("stakecardsamelen");
                if (StringUtils.isEmpty(sTakeCardSameLen)) {
                    String takeRuleMsg = ResManager.loadKDString("“(时段开始)最近卡点距离一致时”、",
                            "TakeCardRuleEdit_7", "wtc-wtbd-formplugin", new Object[0]);
                    buf.append(takeRuleMsg);
                }
            }

            this.validationTime(buf, require, timeSeqObject, "ebeforescope",
                    ResManager.loadKDString("“时段结束前范围（分钟）”、",
                            "TakeCardRuleEdit_40", "wtc-wtbd-formplugin", new Object[0]));
            this.validationTime(buf, require, timeSeqObject, "eafterscope",
                    ResManager.loadKDString("“时段结束后范围（分钟）”、",
                            "TakeCardRuleEdit_41", "wtc-wtbd-formplugin", new Object[0]));
            this.validationTime(buf, require, timeSeqObject, "etakecardrule",
                    ResManager.loadKDString("“(时段结束)取卡方式”、",
                            "TakeCardRuleEdit_42", "wtc-wtbd-formplugin", new Object[0]));

            // 最近卡点距离一致
            String eTakeCardRule = timeSeqObject.getString("etakecardrule");
            if (StringUtils.equals(eTakeCardRule, "5")) {
                String eTakeCardSameLen = timeSeqObject.getString("etakecardsamelen");
                if (StringUtils.isEmpty(eTakeCardSameLen)) {
                    String takeRuleMsg = ResManager.loadKDString("“(时段结束)最近卡点距离一致时”、",
                            "TakeCardRuleEdit_11", "wtc-wtbd-formplugin", new Object[0]);
                    buf.append(takeRuleMsg);
                }
            }

            if (StringUtils.isNotBlank(buf)) {
                // The default labels end with a list separator, and removing the last character
                // drops the final one. Two missing labels A and B thus read as A、B inside the
                // segment-numbered message.
                buf = buf.deleteCharAt(buf.length() - 1);
                String topMsg = String.format(ResManager.loadKDString("“上班时段%1$s：%2$s。”",
                        "TakeCardRuleEdit_43", "wtc-wtbd-formplugin", new Object[0]), num, buf);
                bufAll.append(topMsg);
            }
            num++;
        }
    }

    /**
     * Appends message only when key is in the page's required-key list and its value is empty.
     */
    private void validationTime(StringBuilder buf, String require, DynamicObject timeSeqObject, String key,
                                String message) {
        // 必录字段且为空
        if (isMustInputError(require, timeSeqObject, key)) {
            buf.append(message);
        }
    }

    /**
     * Lets the close go through without a prompt when a confirmed exit has set "hasChecked" or
     * "afterSaveClosePage" is "1". Otherwise it merges the model's change description with the
     * segment differences from checkChange. If anything changed, it cancels the close and asks for
     * confirmation under callback "callback_close". The parent list is refreshed on every path.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        WTCPageCache cache = new WTCPageCache(this.getView());
        if ("true".equals(cache.get("hasChecked", String.class))
                || "1".equals(cache.get("afterSaveClosePage"))) {
            // Removing the flag means a later close of the same view is checked again.
            cache.remove("hasChecked");
            this.refreshListPage();
            return;
        }
        // Relabels the Cancel and Yes results of the message box as return-to-edit and
        // exit-directly.
        Map<Integer, String> btnNameMaps = new HashMap<>(16);
        btnNameMaps.put(MessageBoxResult.Cancel.getValue(),
                ResManager.loadKDString("返回编辑", "TakeCardRuleEdit_34", "wtc-wtbd-formplugin", new Object[0]));
        btnNameMaps.put(MessageBoxResult.Yes.getValue(),
                ResManager.loadKDString("直接退出", "TakeCardRuleEdit_15", "wtc-wtbd-formplugin", new Object[0]));
        MessageBoxOptions options = MessageBoxOptions.OKCancel;
        String msg = ResManager.loadKDString(
                "检测到您有更改内容，若不保存，这些更改将丢失。\r\n"
                        + "是否不保存直接退出？",
                "TakeCardRuleEdit_16", "wtc-wtbd-formplugin", new Object[0]);
        // 获取标准changeDesc
        String changeDesc = this.getModel().getChangeDesc();
        // 获取自定义包装changeDesc
        String geneChangeDesc = this.checkChange();
        // 拼接
        if (!StringUtils.isEmpty(geneChangeDesc)) {
            // Segment differences are appended after the standard description, or used alone when
            // the standard one is empty.
            changeDesc = StringUtils.isEmpty(changeDesc) ? geneChangeDesc : changeDesc + geneChangeDesc;
        }

        if (StringUtils.isEmpty(changeDesc)) {
            this.refreshListPage();
            return;
        } else {
            // Cancelling keeps the form open; confirmCallBack decides whether to close once the
            // user answers.
            event.setCancel(true);
            this.getView().showConfirm(msg, changeDesc, options, ConfirmTypes.Default,
                    new ConfirmCallBackListener("callback_close"), btnNameMaps);
            this.refreshListPage();
            return;
        }
    }

    /**
     * Compares each child page with the saved entry row at index key - 1 and builds one line per
     * changed segment: the segment number followed by the changed labels, ending in CRLF. A null
     * or empty child value never counts as a change, while a segment with no saved row counts
     * every filled value as changed. Returns an empty string when there are no child pages.
     */
    private String checkChange() {
        Map<Integer, TimeSeq> childFormViewDataMap = this.getChildFormViewData(this.getView());
        DynamicObjectCollection wtamTcScopeEntry =
                this.getModel().getEntryEntity("wtbd_tcardruleentry");
        StringBuilder changeDesc = new StringBuilder();
        if (CollectionUtils.isEmpty(childFormViewDataMap)) {
            return changeDesc.toString();
        }
        for (Map.Entry<Integer, TimeSeq> entry : childFormViewDataMap.entrySet()) {
            TimeSeq value = entry.getValue();
            int rowIndex = entry.getKey() - 1;
            // With one saved row, for example, segment 2 gets a null row, and every filled field
            // of it is reported.
            DynamicObject row = (CollectionUtils.isEmpty(wtamTcScopeEntry)
                    || entry.getKey() > wtamTcScopeEntry.size()) ? null : wtamTcScopeEntry.get(rowIndex);
            StringBuilder changeDescRow =
                    new StringBuilder(ResManager.loadKDString("上班时段", "TakeCardRuleEdit_17",
                            "wtc-wtbd-formplugin", new Object[0])).append(entry.getKey())
                    .append(ResManager.loadKDString("变动字段：", "TakeCardRuleEdit_35",
                            "wtc-wtbd-formplugin", new Object[0]));
            boolean sbScopeChanged =
                    this.isChangedInt(row, changeDescRow, value.getStartBeforeScope(), "sbeforescope",
                            ResManager.loadKDString("时段开始前范围（分钟）", "TakeCardRuleEdit_44",
                                    "wtc-wtbd-formplugin", new Object[0]));
            boolean saScopeChanged =
                    this.isChangedInt(row, changeDescRow, value.getStartAfterScope(), "safterscope",
                            ResManager.loadKDString("时段开始后范围（分钟）", "TakeCardRuleEdit_45",
                                    "wtc-wtbd-formplugin", new Object[0]));
            boolean sTakeChanged =
                    this.isChangedStr(row, changeDescRow, value.getStartTakeCardRule(), "stakecardrule",
                            ResManager.loadKDString("取卡方式（开始)", "TakeCardRuleEdit_46",
                                    "wtc-wtbd-formplugin", new Object[0]));
            boolean sLenChanged =
                    this.isChangedStr(row, changeDescRow, value.getStartTakeCardSameLen(),
                            "stakecardsamelen",
                            ResManager.loadKDString("(时段开始)最近卡点距离一致时", "TakeCardRuleEdit_47",
                                    "wtc-wtbd-formplugin", new Object[0]));
            boolean ebScopeChanged =
                    this.isChangedInt(row, changeDescRow, value.getEndBeforeScope(), "ebeforescope",
                            ResManager.loadKDString("时段结束前范围（分钟）", "TakeCardRuleEdit_48",
                                    "wtc-wtbd-formplugin", new Object[0]));
            boolean eaScopeChanged =
                    this.isChangedInt(row, changeDescRow, value.getEndAfterScope(), "eafterscope",
                            ResManager.loadKDString("时段结束后范围（分钟）", "TakeCardRuleEdit_49",
                                    "wtc-wtbd-formplugin", new Object[0]));
            boolean eTakeChanged =
                    this.isChangedStr(row, changeDescRow, value.getEndTakeCardRule(), "etakecardrule",
                            ResManager.loadKDString("取卡方式（结束)", "TakeCardRuleEdit_50",
                                    "wtc-wtbd-formplugin", new Object[0]));
            boolean eLenChanged =
                    this.isChangedStr(row, changeDescRow, value.getEndTakeCardSameLen(),
                            "etakecardsamelen",
                            ResManager.loadKDString("(时段结束)最近卡点距离一致时", "TakeCardRuleEdit_51",
                                    "wtc-wtbd-formplugin", new Object[0]));

            // The eight comparisons run as separate statements, so every changed label is appended
            // to the row text before they are combined.
            boolean isChanged = sbScopeChanged || saScopeChanged || sTakeChanged || sLenChanged || ebScopeChanged
                    || eaScopeChanged || eTakeChanged || eLenChanged;
            if (isChanged) {
                // Drops the last character, which with the default one-character separator removes
                // the comma after the final label.
                changeDesc.append(changeDescRow.substring(0, changeDescRow.length() - 1));
                changeDesc.append("\r\n");
            }
        }
        return changeDesc.toString();
    }

    /**
     * The separator appended after each changed label, loaded as a resource with "," as its
     * default text.
     */
    private String getSeparator() {
        return ResManager.loadKDString(",", "TakeCardRuleEdit_27", "wtc-wtbd-formplugin", new Object[0]);
    }

    /**
     * An empty child value returns false even if the saved value is filled. Otherwise any
     * difference from the saved string, or from null when there is no row, appends the label.
     */
    private boolean isChangedStr(DynamicObject row, StringBuilder changeDescRow, String value,
                                 String key, String message) {
        if (HRStringUtils.isEmpty(value)) {
            return false;
        }
        if (!StringUtils.equals(value, (String)getOrNull(row, key))) {
            changeDescRow.append(message).append(this.getSeparator());
            return true;
        }
        return false;
    }

    /**
     * A null child value returns false. A non-null value is compared null-safely with the saved
     * one, so a missing row or a null saved value counts as changed.
     */
    private boolean isChangedInt(DynamicObject row, StringBuilder changeDescRow, Integer value,
                                 String key, String message) {
        if (value == null) {
            return false;
        }
        if (isDifferent(value, (Integer)getOrNull(row, key))) {
            changeDescRow.append(message).append(this.getSeparator());
            return true;
        }
        return false;
    }

    private boolean isDifferent(Integer value, Integer savedValue) {
        return !Objects.equals(value, savedValue);
    }

    /**
     * A missing row reads as all-null, so comparisons still work for segments beyond the saved
     * rows.
     */
    private Object getOrNull(DynamicObject row, String key) {
        return row == null ? null : row.get(key);
    }

    /**
     * Refreshes the "billlistap" list of the parent view and pushes the parent's pending actions
     * to the client. It does nothing when there is no parent view or no such control.
     */
    protected void refreshListPage() {
        if (this.getView().getParentView() != null) {
            BillList billlistap = this.getView().getParentView().getControl("billlistap");
            if (billlistap != null) {
                billlistap.refresh();
                this.getView().sendFormAction(this.getView().getParentView());
            }
        }
    }

    /**
     * The required list is a comma-joined string, so this is a substring check. None of the six
     * keys is contained in another, so a match names exactly that key.
     */
    private boolean isMustInputError(String require, DynamicObject timeSeqObject, String key) {
        String keyValue = timeSeqObject.getString(key);
        // 必录判断处理，必录字段且为空
        return require.contains(key) && StringUtils.isEmpty(keyValue);
    }

    /**
     * Replaces all rows of "wtbd_tcardruleentry" with the live child page data, one row per
     * numbered segment, and sets "timeseq" to the segment number. When the form was opened with
     * "revise", the existing rows are collected before deleteEntryData clears the entry. Each new
     * row at the same index then keeps its old "entryboid".
     */
    private void setDynamicDataToEntry(IDataModel model) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // String.valueOf turns a missing parameter into "null", so only an explicit "revise" keeps
        // the old ids.
        String fromPage = String.valueOf(customParams.get("fromPage"));
        List<DynamicObject> dynamicObjects = Lists.newArrayListWithExpectedSize(16);
        if (HRStringUtils.equals(fromPage, "revise")) {
            dynamicObjects.addAll(this.getModel().getDataEntity(true)
                    .getDynamicObjectCollection("wtbd_tcardruleentry"));
        }
        Map<Integer, TimeSeq> childFormViewDataMap = this.getChildFormViewData(this.getView());
        AbstractFormDataModel formModel = (AbstractFormDataModel)model;
        formModel.deleteEntryData("wtbd_tcardruleentry");
        TableValueSetter vs = new TableValueSetter();
        formModel.beginInit();
        for (Map.Entry<Integer, TimeSeq> entry : childFormViewDataMap.entrySet()) {
            TableValueSetter tableValueSetter = vs.addRow();
            TimeSeq timeSeq = entry.getValue();
            // Keys from getChildFormViewData run 1, 2, 3 without gaps, so key - 1 is a consecutive
            // row index.
            int rowIndex = entry.getKey() - 1;
            tableValueSetter.set("timeseq", entry.getKey(), rowIndex);
            tableValueSetter.set("sbeforescope", timeSeq.getStartBeforeScope(), rowIndex);
            tableValueSetter.set("safterscope", timeSeq.getStartAfterScope(), rowIndex);
            tableValueSetter.set("stakecardrule", timeSeq.getStartTakeCardRule(), rowIndex);
            tableValueSetter.set("stakecardsamelen", timeSeq.getStartTakeCardSameLen(), rowIndex);
            tableValueSetter.set("ebeforescope", timeSeq.getEndBeforeScope(), rowIndex);
            tableValueSetter.set("eafterscope", timeSeq.getEndAfterScope(), rowIndex);
            tableValueSetter.set("etakecardrule", timeSeq.getEndTakeCardRule(), rowIndex);
            tableValueSetter.set("etakecardsamelen", timeSeq.getEndTakeCardSameLen(), rowIndex);
            // A row beyond the old row count, such as a third segment when two rows existed, gets
            // no entryboid.
            if (!CollectionUtils.isEmpty(dynamicObjects) && dynamicObjects.size() > rowIndex) {
                tableValueSetter.set("entryboid", dynamicObjects.get(rowIndex).get("entryboid"),
                        rowIndex);
            }
        }
        formModel.batchCreateNewEntryRow("wtbd_tcardruleentry", vs);
        this.getView().updateView("wtbd_tcardruleentry");
        formModel.endInit();
    }

    /**
     * With "isoff" set, save-like operations clear the config and its derived fields, check only
     * the take-card time window, and then break. This skips the page checks and the entry rebuild.
     * Otherwise the child pages are validated and written into the entry and the header. The "new"
     * operation marks the cache so that the copy path in afterBindData skips rebuilding pages.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        FormOperate operate = (FormOperate)beforeDoOperationEventArgs.getSource();
        String operateKey = operate.getOperateKey();
        Boolean isOff = (Boolean)this.getModel().getValue("isoff");
        switch (operateKey) {
            case "save":
            case "submit":
            case "confirmchange":
            case "confirmchangenoaudit":
            case "submitandaudit":
                // 是否按排班判定手机取卡
                if (isOff) {
                    this.getModel().setValue("takecardconfig", null);
                    this.getModel().setValue("classtimenum", null);
                    this.getModel().setValue("classgetnum", null);
                    this.getModel().setValue("takecardshape", null);
                    // 取卡开始时间
                    Integer takeCardStartTime = (Integer)this.getModel().getValue("takecardstarttime");
                    Integer takeCardEndTime = (Integer)this.getModel().getValue("takecardendtime");
                    String offRefDayStart = (String)this.getModel().getValue("offrefdaystart");
                    String offRefDayEnd = (String)this.getModel().getValue("offrefdayend");
                    // 参照日相同时，取卡开始时间须早于取卡结束时间
                    if (HRStringUtils.equals(offRefDayStart, offRefDayEnd) && takeCardStartTime != null
                            && takeCardEndTime != null && takeCardStartTime >= takeCardEndTime) {
                        this.getView().showErrorNotification(ResManager.loadKDString("取卡开始时间须早于取卡结束时间。",
                                "TakeCardRuleEdit_14", "wtc-wtbd-formplugin", new Object[0]));
                        beforeDoOperationEventArgs.setCancel(true);
                    }
                    // Both time checks run even after the first one cancels, so two errors can
                    // show at once.
                    int timeInterval = this.getTimeInterval(takeCardStartTime, takeCardEndTime, offRefDayStart, offRefDayEnd);
                    // 结束时间 - 开始时间 > 48, 取卡时间范围不能超过48小时
                    if (timeInterval > 172800) {
                        this.getView()
                                .showErrorNotification(ResManager.loadKDString("取卡范围不能超过48小时，请修改。",
                                        "TakeCardRuleEdit_52", "wtc-wtbd-formplugin", new Object[0]));
                        beforeDoOperationEventArgs.setCancel(true);
                    }

                    break;
                }
                // Reached only when "isoff" is false; the page check runs only if nothing has
                // cancelled the operation yet.
                if (!beforeDoOperationEventArgs.isCancel() && this.checkNull()) {
                    beforeDoOperationEventArgs.setCancel(true);
                    return;
                }
                // 设置动态创建页面数据到单据体
                this.setDynamicDataToEntry(this.getModel());
                // 设置取卡配置显示字段赋值
                this.setTakeConfigDes();
                break;
            // 复制新增，需要初始化范围字段
            case "new":
                WTCPageCache cache = new WTCPageCache(this.getView());
                // Read by afterBindData in the ADDNEW status, where it makes a copy add-new close
                // the pages instead of rebuilding them from the copied rows.
                cache.put("copynew", "true");
                break;
            default:
                break;
        }
    }

    /**
     * After a Yes on the close prompt, clears the dirty flag and sets "hasChecked" before invoking
     * "close". The re-entered beforeClosed then sees the flag and lets the form close. If
     * "hasChecked" is already set, it is only removed and no second close is invoked.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        if (StringUtils.equals("callback_close", messageBoxClosedEvent.getCallBackId())
                && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            this.getModel().setDataChanged(false);
            WTCPageCache cache = new WTCPageCache(this.getView());
            if ("true".equals(cache.get("hasChecked", String.class))) {
                cache.remove("hasChecked");
                return;
            }
            cache.put("hasChecked", "true");
            this.getView().invokeOperation("close");
        }

    }

    /**
     * 设置是否必录字段
     */
    private void setMustInput(String key, boolean isMustInput) {
        // The control for key is cast to FieldEdit, so key must name a field edit control.
        FieldEdit fieldEdit = this.getView().getControl(key);
        fieldEdit.setMustInput(isMustInput);
    }

    /**
     * The config reference and its three derived fields are required together. afterBindData and
     * propertyChanged pass the negation of "isoff".
     */
    private void setTakecardconfigMustInput(Boolean isMustInput) {
        this.setMustInput("takecardconfig", isMustInput);
        this.setMustInput("classtimenum", isMustInput);
        this.setMustInput("classgetnum", isMustInput);
        this.setMustInput("takecardshape", isMustInput);
    }

    /**
     * Refuses to open the config list until the rule has an effective date. It then limits the
     * list to configs whose "firstbsed" is on or before that date.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        Date bsed = this.getModel().getDataEntity().getDate("bsed");
        if (Objects.isNull(bsed)) {
            beforeF7SelectEvent.setCancel(true);
            this.getView().showErrorNotification(
                    ResManager.loadKDString("请先选择生效日期。", "TakeCardRuleEdit_30", "wtc-wtbd-formplugin", new Object[0]));
        } else {
            beforeF7SelectEvent.addCustomQFilter(new QFilter("firstbsed", "<=", bsed));
        }
    }

    // 获取取卡时间开始和结束的差值，相差秒数
    private int getTimeInterval(Integer takeCardStartTime, Integer takeCardEndTime, String offRefDayStart, String offRefDayEnd) {
        // Returns 0 when any input is missing or the pair of reference days is none of the four
        // listed, so such cases pass the 48-hour check in beforeDoOperation.
        if (null != takeCardStartTime && null != takeCardEndTime
                && !HRStringUtils.isEmpty(offRefDayStart) && !HRStringUtils.isEmpty(offRefDayEnd)) {

            // 取卡开始时间、取卡结束时间的组合结果只能为：
            // 1.T-1 T
            // 2.T-1 T+1
            // 3.T T
            // 4.T T+1
            if (HRStringUtils.equals(offRefDayStart, TakeCardRuleRefDayEnum.PREVIOUS_DAY.refDay)
                    && HRStringUtils.equals(offRefDayEnd, TakeCardRuleRefDayEnum.CURRENT_DAY.refDay)) {
                // Previous day to current day gives (TAKE_CARD_END_TIME_DEFAULT - start) + end;
                // the current-to-next case below uses the same formula.
                return CardRuleConstants.TAKE_CARD_END_TIME_DEFAULT - takeCardStartTime + takeCardEndTime;
            } else if (HRStringUtils.equals(offRefDayStart, TakeCardRuleRefDayEnum.PREVIOUS_DAY.refDay)
                    && HRStringUtils.equals(offRefDayEnd, TakeCardRuleRefDayEnum.NEXT_DAY.refDay)) {
                // Previous day to next day gives (TAKE_CARD_END_TIME_DEFAULT - start) +
                // TAKE_CARD_END_TIME_DEFAULT + end.
                return CardRuleConstants.TAKE_CARD_END_TIME_DEFAULT - takeCardStartTime + CardRuleConstants.TAKE_CARD_END_TIME_DEFAULT + takeCardEndTime;
            } else if (HRStringUtils.equals(offRefDayStart, TakeCardRuleRefDayEnum.CURRENT_DAY.refDay)
                    && HRStringUtils.equals(offRefDayEnd, TakeCardRuleRefDayEnum.CURRENT_DAY.refDay)) {
                // Same day gives the plain difference. It is zero or negative when start is not
                // before end, a case the same-day check in beforeDoOperation already rejects.
                return takeCardEndTime - takeCardStartTime;
            } else if (HRStringUtils.equals(offRefDayStart, TakeCardRuleRefDayEnum.CURRENT_DAY.refDay)
                    && HRStringUtils.equals(offRefDayEnd, TakeCardRuleRefDayEnum.NEXT_DAY.refDay)) {
                return CardRuleConstants.TAKE_CARD_END_TIME_DEFAULT - takeCardStartTime + takeCardEndTime;
            } else {
                return 0;
            }
        }
        return 0;
    }
}
