/*
 * Form plugin for a small picker dialog that edits one part of a retrieval condition: its compare
 * operator, its compare-value type, a person or affiliation parameter, or a literal compare value.
 * On creation it reads the caller's custom parameters, leaves one input control visible (single
 * combo, multi combo, text, date or number) and fills the combo options. Each options builder also
 * stores a code-to-label map in the page cache. When OK is clicked it reads the relevant control,
 * turns commas into semicolons and looks up labels in the cached map. It then sets a value/name
 * map as return data, which beforeClosed passes to the parent.
 */
package kd.wtc.wtbd.fromplugin.web.retrieval;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.wtc.wtbd.business.retrieval.RetrievalUtil;
import kd.wtc.wtbd.common.enums.retrieval.AffiliationParamsEnum;
import kd.wtc.wtbd.common.enums.retrieval.ConditionFieldTypeEnum;
import kd.wtc.wtbd.common.enums.retrieval.ConditionValueTypeEnum;
import kd.wtc.wtbd.common.enums.retrieval.PersonParamsEnum;
import kd.wtc.wtbd.common.enums.retrieval.RuleOperatorEnum;
import kd.wtc.wtbd.common.utils.WTCDateTimeUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/***
 * comboedit value input plugin
 */
public class ComboValueInputEdit extends AbstractFormPlugin {
    private static final String BTN_OK = "btnok";
    /**
     * Code-to-label map of the options last built; each builder replaces it and copies it into the
     * page cache, and click reads the cached copy, not this field.
     */
    private Map<String, String> comboItemMap = new HashMap<>(0);
    private static final String CACHE_KEY_COMBOITEMMAP = "cache_key_comboitemmap";


    /**
     * Visibility and the text, date or number values are set first by showFieldByFieldType; the
     * branch chain then picks the option list and preselected value from field, and a field
     * matching no branch leaves an empty list and an empty value.
     */
    @Override
    public void afterCreateNewData(EventObject eventObject) {
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        String fieldType = (String) formShowParameter.getCustomParam("fieldType");
        String field = (String) formShowParameter.getCustomParam("field");
        String compareType = (String) formShowParameter.getCustomParam("compareType");
        String fetchSource = (String) formShowParameter.getCustomParam("fetchSource");
        String fieldCode = (String) formShowParameter.getCustomParam("fieldCode");
        String compareValue = (String) formShowParameter.getCustomParam("compareValue");
        String compareValueType = (String) formShowParameter.getCustomParam("compareValueType");
        // Both combo controls are looked up, but only the one chosen below receives options, and
        // it matches the one showFieldByFieldType left visible.
        ComboEdit comboEdit = this.getControl("combofield");
        MulComboEdit mulComboEdit = this.getControl("mulcombofield");
        List<ComboItem> comboData = new ArrayList<>(10);
        showFieldByFieldType(field, fieldType, compareValue, compareType);
        String value = "";
        if (WTCStringUtils.equals(field, "comparetype")){
            //compare type
            comboData = getCompareTypeComboData(fieldType);
            value = compareType;
        } else if (WTCStringUtils.equals(field, "comparevaluetype")){
            //comparevalue type
            comboData = getCompareValueTypeComboData(fieldType, compareType);
            value = compareValueType;
        } else if (WTCStringUtils.equals(field, "person")){
            // For person and affiliation parameters the preselected value is the stored compare
            // value, not the compare type.
            comboData = getPersonAffiliationParamsComboData(ConditionValueTypeEnum.TYPE_PERSON.getCode());
            value = compareValue;
        } else if (WTCStringUtils.equals(field, "affiliation")){
            //set affiliation params combo data
            comboData = getPersonAffiliationParamsComboData(ConditionValueTypeEnum.TYPE_AFFILIATION.getCode());
            value = compareValue;
        } else if (WTCStringUtils.equals(field, "comparevaluetext")
                && WTCStringUtils.equals(fieldType,ConditionFieldTypeEnum.TYPE_ENUM.getCode())) {
            //fieldtype enum control show
            comboData = getEnumComboData(fetchSource, fieldCode);
            value = compareValue;
        }
        // Only IN and NOT IN take several values, and only the compare value uses the multi combo;
        // when editing the compare type or value type the single combo is used even for these
        // operators.
        List<String> multiCompareTypeList = Arrays.asList(RuleOperatorEnum.IN.getValue(), RuleOperatorEnum.NOT_IN.getValue());
        if (multiCompareTypeList.contains(compareType)
                && WTCStringUtils.equals(field, "comparevaluetext")){
            mulComboEdit.setComboItems(comboData);
            // No value is chosen yet before the first pick.
            value = WTCStringUtils.isEmpty(compareValue) ? "" : compareValue.replaceAll(";", ",");
            // The multi combo model holds commas, so a stored "A;B" is loaded as "A,B"; click
            // turns the commas back into semicolons.
            getModel().setValue("mulcombofield", value);
            getView().updateView("mulcombofield");
        } else {
            // Single-value case: the combo is preselected with the incoming code, for example the
            // current operator when editing the compare type.
            comboEdit.setComboItems(comboData);
            getModel().setValue("combofield", value);
            getView().updateView("combofield");
        }
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void click(EventObject evt){
        super.click(evt);
        Control control = (Control)evt.getSource();
        String clkKey = control.getKey();
        Map<String, String> returnData = new HashMap<>(16);
        String value;
        // The early return keeps any other clickable control from setting return data or closing
        // the dialog.
        if (!BTN_OK.equals(clkKey)){
            return;
        }
        List<String> multiCompareTypeList = Arrays.asList(RuleOperatorEnum.IN.getValue(), RuleOperatorEnum.NOT_IN.getValue());
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        String from = (String) formShowParameter.getCustomParam("from");
        String fieldType = (String) formShowParameter.getCustomParam("fieldType");
        String field = (String) formShowParameter.getCustomParam("field");
        String compareType = (String) formShowParameter.getCustomParam("compareType");
        // Labels come from the page cache filled while the options were built in
        // afterCreateNewData; a null map makes getDisplayName return an empty name.
        Map<String, String> dataMap = getCacheComboItemMap();
        value = getValue(field, fieldType, compareType, multiCompareTypeList);
        // Every value kind is converted, so a multi value "A,B" returns as "A;B", and a comma in
        // typed text also comes back as a semicolon.
        value = value.replaceAll(",", ";");
        returnData.put("clickStatus","ok");
        returnData.put("value",value);
        returnData.put("name", getDisplayName(dataMap, value, compareType, multiCompareTypeList));
        // The map carries clickStatus "ok", the selected code or codes and their labels; it
        // reaches the parent through beforeClosed when close runs.
        getView().setReturnData(returnData);
        getView().close();
    }

    /**
     * get display name
     * @param dataMap
     * @param value
     * @param compareType
     * @param multiCompareTypeList
     * @return
     */
    static String getDisplayName(Map<String, String> dataMap, String value, String compareType,
                                         List<String> multiCompareTypeList) {
        String displayName;
        // An empty value or a missing map gives an empty name without any lookup.
        if (dataMap == null || WTCStringUtils.isEmpty(value)){
            return "";
        }
        // For IN and NOT IN each semicolon-separated code is looked up and the labels are rejoined
        // with semicolons, e.g. "A;B" with A to X and B to Y gives "X;Y"; other operators look up
        // the whole value as one code.
        if (multiCompareTypeList.contains(compareType)){
            String[] split = value.split(";");
            StringBuilder sb = new StringBuilder();
            for (String single : split) {
                if (sb.length() > 0){
                    sb.append(';');
                }
                sb.append(dataMap.get(single));
            }
            displayName = sb.toString();
        } else {
            displayName = dataMap.get(value);
        }
        return displayName;
    }


    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        // Return data is set only by an OK click, so closing the dialog any other way sends
        // nothing back to the parent.
        Object returnData = getView().getReturnData();
        if (returnData != null){
            getView().returnDataToParent(returnData);
        }
    }

    /**
     * get enum combo field data
     * @param fetchSource
     * @param fieldCode
     * @return
     */
    private List<ComboItem> getEnumComboData(String fetchSource, String fieldCode) {
        // Replaces the shared map with the enum's code-to-label entries and caches it; the list
        // order follows HashMap iteration, not the order the property declares.
        comboItemMap = getComboItemMap(fetchSource, fieldCode);
        List<ComboItem> list = new ArrayList<>(10);
        comboItemMap.forEach((key,value)-> list.add(new ComboItem(new LocaleString(value), key)));
        cacheComboItemMap();
        return list;
    }

    /**
     * get fetchsource fieldcode enum combo
     * @param fetchSource
     * @param fieldCode
     * @return
     */
    static Map<String, String> getComboItemMap(String fetchSource, String fieldCode) {
        Map<String, String> comboItemMap = new HashMap<>(16);
        // An unknown entity, or one without fields, gives an empty map, so the dialog shows no
        // options.
        MainEntityType entityType = RetrievalUtil.getDataEntityType(fetchSource, fieldCode);
        if (entityType == null){
            return comboItemMap;
        }
        Map<String, IDataEntityProperty> propertyMap = entityType.getAllFields();
        if (WTCCollections.isEmpty(propertyMap)){
            return comboItemMap;
        }
        // Only the segment after the last dot names the property: "entry.status" looks up
        // "status", and a code with no dot is used whole because lastIndexOf returns -1.
        IDataEntityProperty property = propertyMap.get(fieldCode.substring(fieldCode.lastIndexOf('.') + 1));
        // Boolean properties map "0" to the localized false label and "1" to the true label;
        // property kinds other than boolean and combo add nothing.
        if (property instanceof  BooleanProp){
            String falseStr = ResManager.loadKDString("否","RetrievalComboValueInputEdit_0",
                    "wtc-wtbd-formplugin");
            String trueStr = ResManager.loadKDString("是","RetrievalComboValueInputEdit_1",
                    "wtc-wtbd-formplugin");
            comboItemMap.put("0", falseStr);
            comboItemMap.put("1", trueStr);
        } else if (property instanceof  ComboProp){
            ComboProp fieldValueCombo = (ComboProp) property;
            List<ValueMapItem> comboItems = fieldValueCombo.getComboItems();
            if (WTCCollections.isEmpty(comboItems)){
                return comboItemMap;
            }
            // Each item's stored value becomes a key and its name in the current locale the label;
            // a repeated value keeps the last name.
            for (ValueMapItem item : comboItems) {
                String value = item.getValue();
                LocaleString name = item.getName();
                comboItemMap.put(value, name.getLocaleValue());
            }
        }
        return comboItemMap;
    }

    /**
     * cache combo item id name map
     */
    private void cacheComboItemMap() {
        // The page cache lets click, a later event, read the same map that the options builder
        // filled here.
        WTCPageCache pageCache = new WTCPageCache(this.getView());
        pageCache.put(CACHE_KEY_COMBOITEMMAP, comboItemMap);
    }

    /**
     * get page cache data
     * @return Map
     */
    private Map<String, String> getCacheComboItemMap() {
        WTCPageCache pageCache = new WTCPageCache(this.getView());
        return pageCache.get(CACHE_KEY_COMBOITEMMAP, Map.class);
    }

    /**
     * get comparevaluetype combo data
     * @param compareType
     * @param fieldType
     * @return value
     */
    private List<ComboItem> getCompareValueTypeComboData(String fieldType, String compareType) {
        comboItemMap = new HashMap<>(16);
        List<ComboItem> list = new ArrayList<>(10);
        List<ConditionValueTypeEnum> conditionValueTypeList = ConditionFieldTypeEnum.getValueTypeByCondition(compareType);
        List<ConditionValueTypeEnum> fieldValueTypeList = ConditionFieldTypeEnum.getValueTypeByFieldType(fieldType);
        if (!WTCCollections.isEmpty(conditionValueTypeList) && !WTCCollections.isEmpty(fieldValueTypeList)){
            // Offers only value types allowed by both the operator and the field type, in the
            // operator's order: if the operator allows [A, B, C] and the field type [C, A], the
            // options are A then C.
            List<ConditionValueTypeEnum> tempList = conditionValueTypeList.stream()
                    .filter(single -> fieldValueTypeList.contains(single)).collect(Collectors.toList());
            if (!WTCCollections.isEmpty(tempList)){
                for (ConditionValueTypeEnum valueTypeEnum : tempList) {
                    String code = valueTypeEnum.getCode();
                    String desc = valueTypeEnum.getDesc();
                    list.add(new ComboItem(new LocaleString(desc),code));
                    comboItemMap.put(code, desc);
                }
            }
        }
        cacheComboItemMap();
        return list;
    }

    /**
     * get personparams and affiliationparams fieldcode and desc string
     * @param type
     * @return
     */
    private List<ComboItem> getPersonAffiliationParamsComboData(String type) {
        // The type code picks which parameter enum fills the list; an unknown code leaves both the
        // list and the cached map empty.
        comboItemMap = new HashMap<>(16);
        List<ComboItem> list = new ArrayList<>(10);
        if (WTCStringUtils.equals(ConditionValueTypeEnum.TYPE_PERSON.getCode(),type)){
            List<PersonParamsEnum> personParams = PersonParamsEnum.getPersonParams();
            for (PersonParamsEnum personParamsEnum : personParams) {
                String desc = personParamsEnum.getDesc();
                String code = personParamsEnum.getCode();
                list.add(new ComboItem(new LocaleString(desc), code));
                comboItemMap.put(code, desc);
            }
        } else if (WTCStringUtils.equals(ConditionValueTypeEnum.TYPE_AFFILIATION.getCode(),type)){
            List<AffiliationParamsEnum> affiliationParams = AffiliationParamsEnum.getAffiliationParams();
            for (AffiliationParamsEnum affiliationParamsEnum : affiliationParams) {
                String desc = affiliationParamsEnum.getDesc();
                String code = affiliationParamsEnum.getCode();
                list.add(new ComboItem(new LocaleString(desc), code));
                comboItemMap.put(code, desc);
            }
        }
        cacheComboItemMap();
        return list;
    }

    /**
     * show control by fieldtype
     * @param field
     * @param fieldType
     * @param compareValue
     * @param compareType
     */
    private void showFieldByFieldType(String field, String fieldType, String compareValue, String compareType) {
        // Compare type and value type are always picked from the single combo, whatever the field
        // type, so the method returns before the switch.
        if (WTCStringUtils.equals(field, "comparetype")
                || WTCStringUtils.equals(field, "comparevaluetype")){
            getView().setVisible(Boolean.FALSE,"textfield", "datefield", "bigintfield","mulcombofield");
            getView().setVisible(Boolean.TRUE,"combofield");
            return;
        }
        List<String> multiCompareTypeList = Arrays.asList(RuleOperatorEnum.IN.getValue(), RuleOperatorEnum.NOT_IN.getValue());
        // The incoming compare value is copied into the text, date or number field so the dialog
        // opens showing the current setting; empty input is set as an empty string.
        String value = WTCStringUtils.isEmpty(compareValue) ? "" : compareValue;
        switch (fieldType){
            case "String":
                getView().setVisible(Boolean.FALSE,"combofield","datefield","bigintfield","mulcombofield");
                getView().setVisible(Boolean.TRUE,"textfield");
                //set value
                getModel().setValue("textfield",value);
                break;
            case "Date":
                // An affiliation parameter on a date field is chosen from a combo of parameters
                // rather than typed as a date, which is why getValue skips its date branch for
                // affiliation.
                if (WTCStringUtils.equals(field, "affiliation")){
                    getView().setVisible(Boolean.FALSE,"textfield","datefield","bigintfield","mulcombofield");
                    getView().setVisible(Boolean.TRUE,"combofield");
                } else {
                    getView().setVisible(Boolean.FALSE,"combofield","textfield","bigintfield","mulcombofield");
                    getView().setVisible(Boolean.TRUE,"datefield");
                    //set value
                    getModel().setValue("datefield",value);
                }
                break;
            case "BigDecimal":
                getView().setVisible(Boolean.FALSE,"combofield","textfield","datefield", "mulcombofield");
                getView().setVisible(Boolean.TRUE,"bigintfield");
                //set value
                 getModel().setValue("bigintfield",value);
                break;
            // Any other field type, such as an enum, uses a combo: the multi combo for IN and NOT
            // IN, the single one otherwise.
            default:
                if (multiCompareTypeList.contains(compareType)){
                    getView().setVisible(Boolean.FALSE,"textfield","datefield","bigintfield","combofield");
                    getView().setVisible(Boolean.TRUE,"mulcombofield");
                } else {
                    getView().setVisible(Boolean.FALSE,"textfield","datefield","bigintfield","mulcombofield");
                    getView().setVisible(Boolean.TRUE,"combofield");
                }
                break;
        }
    }

    /**
     * get input value
     * @param field
     * @param fieldType
     * @param compareType
     * @param multiCompareTypeList
     * @return value
     */
    private String getValue(String field, String fieldType, String compareType, List<String> multiCompareTypeList){
        // Branches are checked in order, so compare type and value type read the single combo even
        // when the field type is a number or date; number and date are read as typed values from
        // the data entity.
        String value = "";
        Object combofield = getModel().getValue("combofield");
        BigDecimal bigintValue = getModel().getDataEntity().getBigDecimal("bigintfield");
        if (WTCStringUtils.equals(field, "comparetype")
                || WTCStringUtils.equals(field, "comparevaluetype")){
            if (combofield != null) {
                value = (String) combofield;
            }
        } else if (WTCStringUtils.equals(fieldType, ConditionFieldTypeEnum.TYPE_NUM.getCode())){
            if (bigintValue != null){
                // Trailing zeros are dropped and no exponent is written: 12.500 gives "12.5" and
                // 100.00 gives "100".
                value = bigintValue.stripTrailingZeros().toPlainString();
            }
        } else if (WTCStringUtils.equals(fieldType, ConditionFieldTypeEnum.TYPE_DATE.getCode())
                && !WTCStringUtils.equals(field,"affiliation")){
            Date dateValue =  getModel().getDataEntity().getDate("datefield");
            if (dateValue != null) {
                // Dates are returned as text in this fixed pattern, so the caller receives a
                // string, not a date object.
                value = WTCDateTimeUtils.format(dateValue, "yyyy-MM-dd HH:mm:ss");
            }
        } else if (WTCStringUtils.equals(fieldType, ConditionFieldTypeEnum.TYPE_TEXT.getCode())){
            Object textfield = getModel().getValue("textfield");
            if (textfield != null) {
                value = (String) textfield;
            }
        } else if (multiCompareTypeList.contains(compareType)){
            Object mulcombofield = getModel().getValue("mulcombofield");
            String mulValue;
            if (mulcombofield != null) {
                mulValue = (String) mulcombofield;
                // the multi combo value is wrapped in leading and trailing separators
                value = mulValue.substring(1, mulValue.length() - 1);
            }
        } else if (combofield != null) {
            value = (String) combofield;
        }
        return value;
    }


    /**
     * get comparetype combo data
     * @param fieldType
     * @return
     */
    private List<ComboItem> getCompareTypeComboData(String fieldType) {
        // Lists the operators allowed for the field type, with each operator's value as the option
        // code and its name as the label, and caches the same pairs for click.
        comboItemMap = new HashMap<>(16);
        List<ComboItem> list = new ArrayList<>(10);
        List<RuleOperatorEnum> judgeConditionByType = ConditionFieldTypeEnum.getJudgeConditionByType(fieldType);
        if (!WTCCollections.isEmpty(judgeConditionByType)){
            for (RuleOperatorEnum operatorEnum : judgeConditionByType) {
                String name = operatorEnum.getName();
                String value = operatorEnum.getValue();
                list.add(new ComboItem(new LocaleString(name),value));
                comboItemMap.put(value, name);
            }
        }
        cacheComboItemMap();
        return list;
    }
}
