/*
 * Child form that edits one time sequence's start and end punch settings inside a parent view.
 * Before binding, it shows or hides the start and end field groups according to custom params,
 * labels the form with num, and reads shared state from the parent's page cache. If the card
 * config has not changed, entry num-1 of the cached TimeSeqWrapper list fills the fields. A map
 * from page id to comma-separated field keys then decides which fields are enabled and required.
 * Changing either take-card rule toggles whether its same-length field is required. The delete
 * button returns this page id to the parent.
 */
package kd.wtc.wtbd.fromplugin.web.takerule;

import java.util.EventObject;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.field.FieldEdit;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbd.common.vo.takecard.TimeSeqWrapper;
import kd.wtc.wtbs.common.model.sign.TimeSeq;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

public class TimeSeqPlugin extends HRDynamicFormBasePlugin {

    private static final String LABEL_NUM = "label_num";

    private static final String DELETE_TIME_SEQ = "deletetimeseq";

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        this.addClickListeners(new String[]{DELETE_TIME_SEQ});
    }

    @Override
    public void beforeBindData(EventObject evt) {
        IFormView view = this.getView();
        // This form is always shown in VIEW status; whether fields are disabled depends on the
        // parent's status, checked further down.
        view.getFormShowParameter().setStatus(OperationStatus.VIEW);
        FormShowParameter formParam = view.getFormShowParameter();
        Map<String, Object> params = formParam.getCustomParams();
        // The custom params must contain startRule, endRule and num; a missing flag fails when it
        // is unboxed to boolean.
        boolean startRule = (boolean) params.get("startRule");
        boolean endRule = (boolean) params.get("endRule");
        String num = params.get("num").toString();
        Label labelNum = view.getControl(LABEL_NUM);
        labelNum.setText(num);
        view.setVisible(startRule, "sbeforescope", "safterscope", "stakecardrule","stakecardsamelen");
        view.setVisible(endRule, "ebeforescope", "eafterscope", "etakecardrule","etakecardsamelen");
        // The delete button is hidden here even though its click listener is registered.
        view.setVisible(Boolean.FALSE, DELETE_TIME_SEQ);

        WTCPageCache cache = new WTCPageCache(view.getParentView());
        TimeSeqWrapper timeSeqWrapper = cache.get("wtam_tcscopeEntryCollection", TimeSeqWrapper.class);
        // The parent must have cached this flag, because it is unboxed in the next condition.
        Boolean cardConfigIsChange = cache.get("cardConfigkeyIsChange", Boolean.class);
        //若上级节点的卡点方案没有改变，则设置该明细的值
        if (!cardConfigIsChange) {
            // Both early returns also skip the required-field map and the parent-VIEW disabling
            // below.
            if (Objects.isNull(timeSeqWrapper)) {
                return;
            }
            // num is 1-based: num "2" reads list index 1, and a num past the end of the list
            // leaves the fields with their bound values.
            if (Integer.parseInt(num) - 1 >= timeSeqWrapper.getTimeSeqList().size()) {
                return;
            }
            this.setDataFormEntryRow(timeSeqWrapper.getTimeSeqList().get(Integer.parseInt(num) - 1));
        }
        //若上级节点的卡点方案改变，则根据配置好的时段设置对应的字段是否必录
        Map<String, String> pageIdMap = (Map<String, String>) cache.get("pageId2TimeSeqNum", Map.class);
        // Runs whether or not the config changed, unless an earlier return was taken.
        if (!CollectionUtils.isEmpty(pageIdMap)) {
            this.setCardPointAttrChange(pageIdMap);
        }
        OperationStatus viewStatus = null;
        if (this.getView().getParentView() != null) {
            viewStatus = this.getView().getParentView().getFormShowParameter().getStatus();
        }
        // When the parent is in view mode, all eight fields are disabled, which overrides any
        // enabling done by setCardPointAttrChange.
        if (OperationStatus.VIEW.equals(viewStatus)) {
            view.setEnable(Boolean.FALSE, "sbeforescope", "safterscope", "stakecardrule","stakecardsamelen","ebeforescope","eafterscope","etakecardrule","etakecardsamelen");
        }
    }

    /**
     * 切换时段配置方案时设置指定字段必录
     */
    private void setCardPointAttrChange(Map<String, String> pageIdMap) {
        pageIdMap.forEach((key, value) -> {
            // Only the entry keyed by this page's own id applies; entries for sibling pages are
            // ignored.
            if (StringUtils.equals(key, this.getView().getPageId())) {
                this.setCardPointAttrChange(value);
            }
        });
    }

    /**
     * 切换时段配置方案时设置每个页面单独配置的输入控件必录
     */
    private void setCardPointAttrChange(String require) {
        // Example: require "sbeforescope,safterscope" enables those two fields and makes them
        // required, then disables the other four default keys and makes them optional. The two
        // samelen fields are not in the default list, so this method leaves them unchanged.
        List<String> propertiedList  = this.getKeyList();
        if (StringUtils.isNotBlank(require)) {
            String[] requires = StringUtils.split(require,",");
            this.getView().setEnable(Boolean.TRUE, requires);
            this.setRequire(true, requires);
            // The listed keys are removed so that the disabling step below does not undo their
            // enabling.
            propertiedList.removeAll(CollectionUtils.arrayToList(requires));
        }
        if (!CollectionUtils.isEmpty(propertiedList)) {
            String[] surplusRequires = StringUtils.split(StringUtils.join(propertiedList, ","),",");
            this.getView().setEnable(Boolean.FALSE, surplusRequires);
            this.setRequire(false, surplusRequires);
        }
    }

    /**
     * 必录输入验证
     *
     * @param isRequire true必录，false不必录
     */
    private void setRequire(boolean isRequire, String... keys) {
        for (String key : keys) {
            // Each key must name a FieldEdit control, because the result is assigned to a
            // FieldEdit.
            FieldEdit control = this.getControl(key);
            control.setMustInput(isRequire);
        }
    }

    /**
     * 生成六个默认控件
     */
    private List<String> getKeyList() {
        List<String> propertiedList = new LinkedList<>();
        propertiedList.add("sbeforescope");
        propertiedList.add("safterscope");
        propertiedList.add("stakecardrule");
        propertiedList.add("ebeforescope");
        propertiedList.add("eafterscope");
        propertiedList.add("etakecardrule");
        return propertiedList;
    }

    private void setDataFormEntryRow(TimeSeq timeSeq) {
        IDataModel model = this.getView().getModel();
        model.setValue("sbeforescope", timeSeq.getStartBeforeScope());
        model.setValue("safterscope", timeSeq.getStartAfterScope());
        model.setValue("stakecardrule", timeSeq.getStartTakeCardRule());
        model.setValue("stakecardsamelen", timeSeq.getStartTakeCardSameLen());
        model.setValue("ebeforescope", timeSeq.getEndBeforeScope());
        model.setValue("eafterscope", timeSeq.getEndAfterScope());
        model.setValue("etakecardrule", timeSeq.getEndTakeCardRule());
        model.setValue("etakecardsamelen", timeSeq.getEndTakeCardSameLen());
        // The same-length requirement is applied here directly for the loaded start and end rules.
        setTakeCardSameLen(timeSeq.getStartTakeCardRule(), "stakecardsamelen");
        setTakeCardSameLen(timeSeq.getEndTakeCardRule(), "etakecardsamelen");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        // 点击删除按钮直接删除分录行数据
        if (StringUtils.equals(source.getKey(), DELETE_TIME_SEQ) && this.getView().getParentView() != null) {
            // The parent receives this page's id as return data and runs its "donothing"
            // operation; sendFormAction then sends the parent's pending actions to the client.
            this.getView().getParentView().setReturnData(this.getView().getPageId());
            this.getView().getParentView().invokeOperation("donothing");
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        String fieldKey = evt.getProperty().getName();
        IDataModel model = this.getModel();
        switch (fieldKey) {
            case "stakecardrule":
                String sTakeCardRule = (String) model.getValue("stakecardrule");
                this.setTakeCardSameLen(sTakeCardRule, "stakecardsamelen");
                break;
            case "etakecardrule":
                String eTakeCardRule = (String) model.getValue("etakecardrule");
                this.setTakeCardSameLen(eTakeCardRule, "etakecardsamelen");
                break;
            default:
                break;
        }
    }

    private void setTakeCardSameLen(String takeCardRule, String changeKey) {
        // The same-length field is required only when the rule value equals "5"; any other value
        // makes it optional.
        this.setRequire(StringUtils.equals(takeCardRule, "5"), changeKey);
    }

}
