/*
 * Backs the edit page for a shift mode, where a repeating cycle of days or weeks is laid out as a
 * grid of cells and each cell is given a shift. The working grid (a ShiftModeTable) and the
 * current cell selection live in the page cache. Every change to the grid is pushed to the
 * "dutyrule" custom control, and that control reports cell selections back through customEvent.
 * Shifts are picked from a shift list that opens on "addclazz"; its close callback writes the
 * chosen shift into the selected cells. On save, the grid is validated and rewritten into the
 * "wtbd_shiftmodeentry" rows, and the flat holiday fields are copied into "holhandleentry".
 */
package kd.wtc.wtbd.fromplugin.web.shiftmode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.ai.util.JsonUtil;
import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.base.BaseView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbd.business.shift.ShiftServiceHelper;
import kd.wtc.wtbd.business.workschedule.shiftmode.ShiftModeService;
import kd.wtc.wtbd.business.workschedule.shiftmode.ShiftModeViewService;
import kd.wtc.wtbd.common.shiftmode.ShiftModeEntry;
import kd.wtc.wtbd.common.shiftmode.ShiftModeTableSelectedIndexes;
import kd.wtc.wtbs.business.util.WtbsBusinessUtils;
import kd.wtc.wtbs.common.model.customcontrol.shiftmode.ShiftModeCell;
import kd.wtc.wtbs.common.model.customcontrol.shiftmode.ShiftModeTable;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * 班次模式编辑页
 *
 */
public class ShiftModeEdit extends HRDataBaseEdit {
    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        // Sets the custom parameter checkRightAppId to "wtp" on the show parameter before the form
        // opens.
        evt.getFormShowParameter().setCustomParam("checkRightAppId", "wtp");
    }

    @Override
    public void afterLoadData(EventObject evt) {
        super.afterLoadData(evt);

        // The holiday rule is edited through flat fields with the suffix 0, and those fields
        // mirror the first "holhandleentry" row. Passing true to getDataEntity loads the entries
        // so that row can be read here, and setHolHandleData2Entry writes it back on save.
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObjectCollection holHandleEntry = dataEntity.getDynamicObjectCollection("holhandleentry");
        if (WTCCollections.isNotEmpty(holHandleEntry)) {
            int index = 0;
            getModel().setValue("holhandlemethod" + index, holHandleEntry.get(index).get("holhandlemethod"));
            getModel().setValue("assignshift" + index, holHandleEntry.get(index).get("assignshift"));
            // holdatetypes holds several base data rows, so the flat field gets an array of their
            // fbasedataid ids rather than the collection itself.
            getModel().setValue("holdatetypes" + index, holHandleEntry.get(index)
                    .getDynamicObjectCollection("holdatetypes").stream()
                    .map(dy -> dy.getLong("fbasedataid.id")).toArray());
        }
    }

    /**
     * 关闭前刷新父页面列表页
     *
     * @param event
     */
    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        // Only runs when the page was opened from another page. It clears the selection on the
        // parent's "billlistap" list and refreshes it, and sendFormAction sends the parent's
        // pending actions so the refresh shows up.
        if (this.getView().getParentView() != null) {
            BillList billlistap = this.getView().getParentView().getControl("billlistap");
            if (billlistap != null) {
                billlistap.clearSelection();
                billlistap.refresh();
                this.getView().sendFormAction(this.getView().getParentView());
            }
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Item clicks on "advcontoolbarap" now reach beforeItemClick and itemClick, which handle
        // "addclazz", "clearclazz" and "bar_modifyhis".
        this.addItemClickListeners("advcontoolbarap");
        ShiftModeViewService.getInstance().handleF7(this.getView(), "holdatetypes0", "assignshift0");

    }

    @Override
    public void customEvent(CustomEventArgs args) {
        // 表格的选中事件
        if ("dutyrule".equals(args.getKey()) && "select".equals(args.getEventName())) {
            // The control sends the selected cell indexes as a JSON string. The decoded selection
            // overwrites the cached one, which add and clear later read.
            ShiftModeTableSelectedIndexes selectedIndexes = resolveSelectedIndexes(args.getEventArgs());
            this.refreshSelectedIndexes(selectedIndexes);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String fieldName = args.getProperty().getName();

        // An event with an empty change set returns before either branch, so it also skips the
        // holhandlemethod handling below.
        if (args.getChangeSet() == null || args.getChangeSet().length <= 0) {
            return;
        }
        switch (fieldName) {
            case "week":
            case "day":
                // 周期编辑成功，重新渲染表格，只需刷新表格的行列
                Object data = args.getChangeSet()[0].getNewValue();
                // A cleared week or day value skips the rebuild. Otherwise the cached grid is
                // resized to the new length, cells outside the new range are dropped, and cell 0
                // becomes the only selected cell.
                if (data != null) {
                    List<Integer> selectedCells = new ArrayList<>(1);
                    selectedCells.add(0);
                    initDutyRuleTable(this.getDutyRuleTableFromCache(), selectedCells);
                }
                this.setCycleModePanel();
                break;
            case "cyclemode":
                // Changing cyclemode does not rebuild the grid here. It is rebuilt on the next
                // week/day change, and initDutyRuleTable then drops every cell because the table's
                // stored mode differs.
                ShiftModeViewService.getInstance().handleModeChange(this.getView(), this.getModel().getDataEntity());
                break;
            default:
                break;
        }

        // Matched by prefix, so a change to holhandlemethod0 also lands here.
        if (fieldName.startsWith("holhandlemethod")) {
            ShiftModeViewService.getInstance().handleHolidayPanel(this.getView(), this.getModel().getDataEntity());
        }
    }

    private void setCycleModePanel() {
        String cycleMode = this.getModel().getDataEntity().getString("cyclemode");
        // "d" enables day and disables week, and "w" does the reverse. Any other value, including
        // empty, disables both fields.
        this.getView().setEnable(Boolean.valueOf("d".equals(cycleMode)), "day");
        this.getView().setEnable(Boolean.valueOf("w".equals(cycleMode)), "week");
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        // super is not called. For a new bill the cached grid is reset first, so nothing left over
        // in the page cache carries into the new record.
        this.clearCacheData(eventObject);
        List<Integer> selectedCells = new ArrayList<>(1);
        selectedCells.add(0);
        // The grid is rebuilt from the saved entries, not from the cache, and cell 0 is
        // preselected so add or clear works right away.
        initDutyRuleTable(this.getDutyRuleTableFromEntry(), selectedCells);

        OperationStatus status = this.getView().getFormShowParameter().getStatus();

        // 页面只有在新增的时候才可以编辑控制策略
        if (status != OperationStatus.ADDNEW) {
            this.getView().setEnable(Boolean.FALSE, "ctrlstrategy");
        }

        // 页面从查看页面点击进来后
        Object fromWhere = this.getView().getFormShowParameter().getCustomParam("click_from_view");
        if ("click_from_view".equals(fromWhere)) {
            this.getView().setVisible(Boolean.FALSE, "bar_save");
            this.getView().setEnable(Boolean.FALSE, "conentpanel");
            // Treating this page as VIEW means the EDIT check below does not fire, so
            // "bar_modifyhis" stays visible for opening the edit page.
            status = OperationStatus.VIEW;
        }

        // 编辑状态下隐藏修改闭环按钮
        if (status == OperationStatus.EDIT) {
            this.getView().setVisible(Boolean.FALSE, "bar_modifyhis");
        }

        this.setCycleModePanel();
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);

        ShiftModeViewService.getInstance().handleHolidayPanel(this.getView(), this.getModel().getDataEntity());
    }

    private void clearCacheData(EventObject object) {
        Object source = object.getSource();
        // The event source is only used when it is a BaseView. Only ADDNEW bill status writes an
        // empty ShiftModeTable into the cache.
        if (source instanceof BaseView) {
            BaseView baseView = (BaseView) object.getSource();
            BaseShowParameter formShowParameter = (BaseShowParameter) baseView.getFormShowParameter();
            BillOperationStatus billStatus = formShowParameter.getBillStatus();
            if (BillOperationStatus.ADDNEW.equals(billStatus)) {
                final ShiftModeTable shiftModeTable = new ShiftModeTable();
                this.refreshShiftRuleTableCache(shiftModeTable);
            }
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String itemKey = evt.getItemKey();
        if ("addclazz".equals(itemKey) || "clearclazz".equals(itemKey)) {
            ShiftModeTableSelectedIndexes selectedIndexes = this.getSelectedCellIndexesFromCache();

            // Both toolbar actions act on the cached selection, so cancelling here stops them from
            // running with nothing selected.
            if (selectedIndexes.isEmpty()) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("请先选中单元格。", "ShiftModeEdit_0", "wtc-wtbd-formplugin"));
                evt.setCancel(true);
            }
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();

        switch (itemKey) {
            case "addclazz":
                this.openShiftF7();
                break;
            case "clearclazz":
                this.clearSelectedShift();
                break;
            case "bar_modifyhis":
                // Opens this same record again in EDIT status, replacing the current form.
                openPage(OperationStatus.EDIT);
                break;
            default:
                break;
        }

    }

    /**
     * 查看页面调转到编辑页面
     * @param operationStatus
     */
    protected void openPage(OperationStatus operationStatus) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String entityNumber = this.getView().getEntityId();

        BillShowParameter showParam = new BillShowParameter();
        // InCurrentForm replaces this page. Passing the parent page id along keeps the parent
        // link, which beforeClosed of the new page uses to refresh the list.
        showParam.getOpenStyle().setShowType(ShowType.InCurrentForm);
        if (this.getView().getParentView() != null) {
            showParam.setParentPageId(this.getView().getParentView().getPageId());
        }
        showParam.setShowTitle(true);
        showParam.setFormId(entityNumber);
        showParam.setPkId(dataEntity.getPkValue());
        showParam.setStatus(operationStatus);

        String status = getString("status");
        // The record's status field decides the bill status: "C" maps to AUDIT and "B" to SUBMIT,
        // and any other value leaves the bill status unset.
        if ("C".equals(status)) {
            showParam.setBillStatus(BillOperationStatus.AUDIT);
        } else if ("B".equals(status)) {
            showParam.setBillStatus(BillOperationStatus.SUBMIT);
        }

        // vid and the list page id are passed on unchanged, so the new page receives the same
        // custom parameters this one got.
        showParam.setCustomParam("vid", this.getView().getFormShowParameter().getCustomParam("vid"));
        String toppageid = this.getView().getFormShowParameter().getCustomParam("param_currentlistpageid");
        showParam.setCustomParam("param_currentlistpageid", toppageid);

        this.setCaption(showParam);

        this.getView().showForm(showParam);

    }

    /**
     * 获取实体值，@return 字段
     */
    protected String getString(String field) {
        return getModel().getDataEntity().getString(field);
    }

    /**
     * Returns null here, so setCaption falls back to the generated caption. Because the method is
     * protected, a subclass can supply a fixed caption instead.
     */
    protected String getCustomFormCaption() {
        return null;
    }

    protected String getTargetEntityName() {
        return getModel().getDataEntity().getString("name");
    }

    /**
     * 设置页面标题
     *
     * @param showParameter
     */
    private void setCaption(BillShowParameter showParameter) {
        String caption = this.getCustomFormCaption();
        if (HRStringUtils.isEmpty(caption)) {
            // The entity name is passed as a method reference, so it is only read if the helper
            // needs it.
            caption = WtbsBusinessUtils.getFormCaption(showParameter.getFormId(), showParameter.getStatus(),
                    this::getTargetEntityName);
        }
        showParameter.setCaption(caption);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        if ("save".equals(source.getOperateKey())) {
            final ShiftModeTable shiftModeTable = this.getDutyRuleTableFromCache();
            // The grid check and the required-field check below run even when the grid check has
            // already cancelled the save, so both notices can appear together. The entry rows are
            // rewritten only when the grid passes.
            final String errMsg = this.checkShiftMode(shiftModeTable);
            if (HRStringUtils.isEmpty(errMsg)) {
                this.setShiftRuleEntryData(shiftModeTable);
            } else {
                this.getView().showTipNotification(errMsg);
                args.setCancel(true);
            }

            // 将假期处理的数据，填充到分录中
            setHolHandleData2Entry();

            // 保存必填字段校验
            checkMustInput(args);
        }
    }

    /**
     * 将假期处理的数据，填充到分录中
     */
    private void setHolHandleData2Entry() {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);

        // When holiday handling is on, the entry is emptied and one new row 0 is filled from the
        // flat fields with suffix 0. When it is off, the entry is just emptied.
        boolean handleHol = dataEntity.getBoolean("handleholiday");
        if (handleHol) {
            this.getModel().deleteEntryData("holhandleentry");
            this.getModel().createNewEntryRow("holhandleentry");
            int index = 0;
            this.getModel().setValue("holhandlemethod", dataEntity.get("holhandlemethod" + index), index);
            this.getModel().setValue("assignshift", dataEntity.get("assignshift" + index), index);
            this.getModel().setValue("holdatetypes",
                    dataEntity.getDynamicObjectCollection("holdatetypes" + index).stream()
                            .map(dy -> dy.getLong("fbasedataid.id"))
                            .toArray(), index);
        } else {
            this.getModel().deleteEntryData("holhandleentry");
        }
    }

    /**
     * 保存必填字段校验
     *
     * @param args
     */
    private void checkMustInput(BeforeDoOperationEventArgs args) {
        DynamicObject dynamicObject = this.getModel().getDataEntity();
        if (dynamicObject == null) {
            return;
        }

        String cycleMode = dynamicObject.getString("cyclemode");

        // 以周循环时，周必填
        if ("w".equals(cycleMode) && dynamicObject.getLong("week") <= 0) {
            String errMsg = ResManager.loadKDString("请按要求填写“周”。", "ShiftModeEdit_1", "wtc-wtbd-formplugin");
            this.getView().showErrorNotification(errMsg);
            args.setCancel(true);
        } else if ("d".equals(cycleMode) && dynamicObject.getLong("day") <= 0) {
            // 以天循环时，天必填
            String errMsg = ResManager.loadKDString("请按要求填写“天”。", "ShiftModeEdit_2", "wtc-wtbd-formplugin");
            this.getView().showErrorNotification(errMsg);
            args.setCancel(true);
        }

    }

    private String checkShiftMode(ShiftModeTable shiftModeTable) {
        // An empty grid has its own message. After that, the count of filled cells must equal the
        // grid size: for 2 weeks, end 13 and start 0 give 14 cells, so 13 filled cells fail.
        if (shiftModeTable.getCells().isEmpty()) {
            return ResManager.loadKDString("请添加班次。",
                    "ShiftModeEdit_3", "wtc-wtbd-formplugin");
        }
        int editableCells = shiftModeTable.getEndindex() - shiftModeTable.getStartindex() + 1;
        if (shiftModeTable.getCells().size() != editableCells) {
            return ResManager.loadKDString("请为所有单元格添加班次。",
                    "ShiftModeEdit_4", "wtc-wtbd-formplugin");
        }
        return checkShiftOverlap(shiftModeTable);
    }

    private String checkShiftOverlap(ShiftModeTable shiftModeTable) {
        // validateShiftOverlap is expected to set the shiftTimeOverLap flag on the cells. The
        // message is returned if any cell is flagged, and null means no overlap.
        ShiftModeService.getInstance().validateShiftOverlap(shiftModeTable);
        if (shiftModeTable.getCells().stream().anyMatch(cell -> Boolean.TRUE.equals(cell.getShiftTimeOverLap()))) {
            return ResManager.loadKDString("相邻班次存在时段重叠，请先调整后再操作。",
                    "ShiftModeEdit_7", "wtc-wtbd-formplugin");
        }
        return null;
    }

    /**
     * Used after every grid change; it only shows a tip and does not block the change.
     */
    private void checkShiftOverlapAndShowMessage(ShiftModeTable shiftModeTable) {
        String msg = checkShiftOverlap(shiftModeTable);
        if (msg != null) {
            this.getView().showTipNotification(msg);
        }
    }

    /**
     * 打开班次F7
     */
    private void openShiftF7() {
        // Opens the list of "wtbd_shift" records for the shift mode's creating org, filtered to
        // status "C" with enable "1". The selection returns through closedCallBack under the
        // action id "F7_SHIFT".
        final ListShowParameter showParameter = ShowFormHelper.createShowListForm("wtbd_shift", false);
        showParameter.setUseOrgId(this.getModel().getDataEntity().getLong("createorg.id"));
        showParameter.setCloseCallBack(new CloseCallBack(this, "F7_SHIFT"));
        ListFilterParameter listFilterParameter = new ListFilterParameter();
        QFilter statusEqual = new QFilter("status", "=", "C");
        QFilter statusEqualAndEnableEqual = statusEqual.and(new QFilter("enable", "=", "1"));
        listFilterParameter.setFilter(statusEqualAndEnableEqual);
        showParameter.setListFilterParameter(listFilterParameter);
        this.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        if ("F7_SHIFT".equals(actionId)) {
            // A list closed without a selection returns null, and the grid is left as it is.
            if (event.getReturnData() == null) {
                return;
            }
            ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) event.getReturnData();
            this.addShift(selectedRows);
        }
    }

    private void initDutyRuleTable(ShiftModeTable shiftModeTable, List<Integer> selectedCells) {
        final DynamicObject dataEntity = this.getModel().getDataEntity();
        String cycleMode = dataEntity.getString("cyclemode");
        // A blank cycle mode, or a week/day value that is not positive, returns without touching
        // the table, the cache or the control.
        if (StringUtils.isBlank(cycleMode)) {
            return;
        }

        int editableCellCount = 0;
        // Any mode other than "w" is sized by day. Example: week 2 gives 14 cells, endIndex 13 and
        // rows ceil(14/7) = 2; day 10 gives endIndex 9 and rows ceil(10/7) = 2.
        if ("w".equals(cycleMode)) {
            int weeks = dataEntity.getInt("week");
            if (weeks > 0) {
                editableCellCount = weeks * 7;
            }
        } else {
            int days = dataEntity.getInt("day");
            if (days > 0) {
                editableCellCount = days;
            }
        }

        if (editableCellCount < 1) {
            return;
        }

        final int startIndex = 0;
        final int endIndex = startIndex + editableCellCount - 1;
        final int rows = (int) Math.ceil((endIndex + 1) / 7D);
        shiftModeTable.setStartindex(startIndex);
        shiftModeTable.setEndindex(endIndex);
        shiftModeTable.setRows(rows);

        if (!CollectionUtils.isEmpty(shiftModeTable.getCells())) {
            // Cells saved under another mode are all discarded. Within the same mode, shrinking
            // keeps what still fits: going from 3 weeks to 2 drops indexes 14 to 20.
            if (!cycleMode.equals(shiftModeTable.getMode())) {
                shiftModeTable.setCells(Collections.emptySet());
            } else {
                Set<ShiftModeCell> clearCells = shiftModeTable.getCells().stream()
                        .filter(cell -> cell.getIndex() > endIndex || cell.getIndex() < startIndex)
                        .collect(Collectors.toSet());
                shiftModeTable.removeCells(clearCells);
            }
        }

        shiftModeTable.setMode(cycleMode);
        shiftModeTable.setSelectedCells(selectedCells);
        // Order matters here. Overlap flags are set before the table is cached and before the
        // whole table is sent to the control with the "init" event. The selection cache is then
        // replaced to match selectedCells.
        this.checkShiftOverlapAndShowMessage(shiftModeTable);
        this.refreshShiftRuleTableCache(shiftModeTable);
        this.setCustomData("init", shiftModeTable);
        ShiftModeTableSelectedIndexes shiftModeTableSelectedIndexes = new ShiftModeTableSelectedIndexes();
        shiftModeTableSelectedIndexes.setSelected(selectedCells);
        this.refreshSelectedIndexes(shiftModeTableSelectedIndexes);
    }

    private void clearSelectedShift() {
        final ShiftModeTableSelectedIndexes selectedIndexes = getSelectedCellIndexesFromCache();
        final ShiftModeTable shiftModeTable = this.getDutyRuleTableFromCache();
        // Removes the cells at every selected index from the cached grid. The control only
        // receives the new cell set ("set"), not the grid shape.
        shiftModeTable.removeCellByIndex(selectedIndexes.getSelected());
        this.checkShiftOverlapAndShowMessage(shiftModeTable);
        this.setCustomData("set", shiftModeTable.getCells());
        this.refreshShiftRuleTableCache(shiftModeTable);
        // Sets the "shiftmodechange" field to "1" after every add or clear.
        this.shiftModeChange();
    }

    private void addShift(ListSelectedRowCollection selectedRows) {
        // Throws if nothing is selected or the shift is not found, and the cache and control are
        // then left untouched.
        final Set<ShiftModeCell> selectedCellsWithClazz = this.getSelectedCellsWithClazz(selectedRows);
        final ShiftModeTable shiftModeTable = this.getDutyRuleTableFromCache();
        // Adds one cell per selected index for the chosen shift.
        shiftModeTable.addCells(selectedCellsWithClazz);
        this.checkShiftOverlapAndShowMessage(shiftModeTable);
        this.setCustomData("set", shiftModeTable.getCells());
        this.refreshShiftRuleTableCache(shiftModeTable);
        this.shiftModeChange();
    }

    private void shiftModeChange() {
        this.getModel().setValue("shiftmodechange", "1");
    }

    private ShiftModeTableSelectedIndexes resolveSelectedIndexes(String selectedCells) {
        // A blank payload yields an empty selection instead of a decoding error.
        if (StringUtils.isBlank(selectedCells)) {
            return new ShiftModeTableSelectedIndexes();
        }
        return JsonUtil.decodeFromString(selectedCells, ShiftModeTableSelectedIndexes.class);
    }

    private void refreshShiftRuleTableCache(ShiftModeTable shiftModeTable) {
        this.getCache().put("shift_rule_data", shiftModeTable);
    }

    private HRPageCache getCache() {
        // A new wrapper is built on each call over the same page cache, so values put through one
        // wrapper are visible through the next, including on later requests for this page.
        return new HRPageCache(this.getPageCache());
    }

    private void refreshSelectedIndexes(ShiftModeTableSelectedIndexes selectedIndexes) {
        this.getCache().put("selected_cells_data", selectedIndexes);
    }

    private ShiftModeTable getDutyRuleTableFromCache() {
        // Returns a new empty table when nothing is cached; a change to that table is only kept if
        // refreshShiftRuleTableCache is called.
        ShiftModeTable shiftModeTable = this.getCache().get("shift_rule_data", ShiftModeTable.class);
        if (shiftModeTable == null) {
            shiftModeTable = new ShiftModeTable();
        }
        return shiftModeTable;
    }

    private void setCustomData(String eventName, Object args) {
        // The custom control receives a map with "event" (such as "init" or "set") and "args"
        // holding the payload.
        final Map<String, Object> data = Maps.newHashMapWithExpectedSize(2);
        data.put("event", eventName);
        data.put("args", args);
        CustomControl customcontrol = this.getView().getControl("dutyrule");
        customcontrol.setData(data);
    }

    private ShiftModeTableSelectedIndexes getSelectedCellIndexesFromCache() {
        ShiftModeTableSelectedIndexes shiftModeTableSelectedIndexes = this.getCache()
                .get("selected_cells_data", ShiftModeTableSelectedIndexes.class);
        if (shiftModeTableSelectedIndexes == null) {
            shiftModeTableSelectedIndexes = new ShiftModeTableSelectedIndexes();
        }
        return shiftModeTableSelectedIndexes;
    }

    private Set<ShiftModeCell> getSelectedCellsWithClazz(ListSelectedRowCollection selectedRows) {
        final ShiftModeTableSelectedIndexes selectedClazzIndexes = getSelectedCellIndexesFromCache();
        if (selectedClazzIndexes.isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("未选择单元格。",
                    "ShiftModeEdit_5", "wtc-wtbd-formplugin"));
        }

        // Only the first returned row is used. Its primary key is parsed as a long, so a key whose
        // text is not a number throws NumberFormatException.
        final long shiftId = Long.parseLong(selectedRows.get(0).getPrimaryKeyValue().toString());
        final DynamicObject shiftDyn = queryShiftById(shiftId);
        if (shiftDyn == null) {
            throw new KDBizException(String.format(Locale.ROOT,
                    ResManager.loadKDString("找不到班次信息:%s。", "ShiftModeEdit_6",
                            "wtc-wtbd-formplugin"), shiftId));
        }
        // Each selected index gets a new cell with this shift id, which getShiftModeCell then
        // fills from the shift record. Example: selection [0, 3] with shift 42 yields cells 0 and
        // 3, both for shift 42.
        return selectedClazzIndexes.getSelected().stream()
                .map(index -> {
                    final ShiftModeCell selectedCell = new ShiftModeCell();
                    selectedCell.setIndex(index);
                    selectedCell.setId(shiftId);
                    return ShiftModeService.getInstance().getShiftModeCell(selectedCell, shiftDyn);
                })
                .collect(Collectors.toSet());
    }

    private void setShiftRuleEntryData(ShiftModeTable shiftModeTable) {
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // The existing entry rows are deleted first, so a save replaces all rows instead of adding
        // to them. The rows are built between beginInit and endInit and created with one batch
        // call.
        model.deleteEntryData("wtbd_shiftmodeentry");
        TableValueSetter tvs = new TableValueSetter();
        model.beginInit();
        List<ShiftModeEntry> shiftModeEntries = convert(shiftModeTable);
        for (int i = shiftModeEntries.size() - 1; i >= 0; i--) {
            ShiftModeEntry mode = shiftModeEntries.get(i);
            TableValueSetter tableValueSetter = tvs.addRow();
            // Each value is written with i, the entry's position in the converted list.
            tableValueSetter.set("shiftid", mode.getShiftid(), i);
            tableValueSetter.set("weekday", mode.getWeekday(), i);
            tableValueSetter.set("nweek", mode.getNweek(), i);
            tableValueSetter.set("nday", mode.getNday(), i);
        }
        model.batchCreateNewEntryRow("wtbd_shiftmodeentry", tvs);
        this.getView().updateView("wtbd_shiftmodeentry");
        model.endInit();
    }

    private List<ShiftModeEntry> convert(ShiftModeTable shiftModeTable) {
        // An end before the start, as in an uninitialised table, gives no rows.
        if (shiftModeTable.getEndindex() < shiftModeTable.getStartindex()) {
            return Collections.emptyList();
        }

        final Map<Integer, Long> index2ShiftClazzId =
                Maps.newHashMapWithExpectedSize(shiftModeTable.getCells().size());
        shiftModeTable.getCells().forEach(cell -> {
            // An index without a cell maps to nothing, so its entry gets a null shiftid. Save only
            // gets here after checkShiftMode has found every cell filled.
            index2ShiftClazzId.put(cell.getIndex(), cell.getId());
        });

        List<ShiftModeEntry> list = Lists.newArrayListWithExpectedSize(
                shiftModeTable.getEndindex() - shiftModeTable.getStartindex() + 1);
        for (int i = shiftModeTable.getStartindex(); i <= shiftModeTable.getEndindex(); i++) {
            ShiftModeEntry shiftModeEntry = new ShiftModeEntry();
            shiftModeEntry.setShiftid(index2ShiftClazzId.get(i));
            if ("w".equals(shiftModeTable.getMode())) {
                // Weekday and week are derived from the column count. With 7 columns, index 9
                // gives weekday 9 % 7 + 1 = 3 and nweek ceil(10 / 7) = 2. In day mode, index 9
                // becomes nday 10.
                shiftModeEntry.setWeekday(i % shiftModeTable.getCols() + 1);
                int nweek = (int) Math.ceil((i + 1D) / shiftModeTable.getCols());
                shiftModeEntry.setNweek(nweek);
            } else {
                shiftModeEntry.setNday(i + 1);
            }
            list.add(shiftModeEntry);
        }

        return list;
    }

    private ShiftModeTable getDutyRuleTableFromEntry() {
        // Passing true to getDataEntity includes the entry rows, which the service turns into the
        // grid.
        return ShiftModeService.getInstance().getShiftTable(this.getModel().getDataEntity(true), true);
    }

    private DynamicObject queryShiftById(Long shiftId) {
        return ShiftServiceHelper.queryShiftById(shiftId);
    }

}
