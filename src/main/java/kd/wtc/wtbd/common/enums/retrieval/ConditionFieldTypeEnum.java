package kd.wtc.wtbd.common.enums.retrieval;

import static kd.wtc.wtbd.common.enums.retrieval.ConditionValueTypeEnum.TYPE_AFFILIATION;
import static kd.wtc.wtbd.common.enums.retrieval.ConditionValueTypeEnum.TYPE_FIXED;
import static kd.wtc.wtbd.common.enums.retrieval.ConditionValueTypeEnum.TYPE_FTITEM;
import static kd.wtc.wtbd.common.enums.retrieval.ConditionValueTypeEnum.TYPE_PERSON;
import static kd.wtc.wtbd.common.enums.retrieval.RuleOperatorEnum.EQUAL;
import static kd.wtc.wtbd.common.enums.retrieval.RuleOperatorEnum.GREATER;
import static kd.wtc.wtbd.common.enums.retrieval.RuleOperatorEnum.GREATER_EQUAL;
import static kd.wtc.wtbd.common.enums.retrieval.RuleOperatorEnum.IN;
import static kd.wtc.wtbd.common.enums.retrieval.RuleOperatorEnum.IS_NOT_NULL;
import static kd.wtc.wtbd.common.enums.retrieval.RuleOperatorEnum.IS_NULL;
import static kd.wtc.wtbd.common.enums.retrieval.RuleOperatorEnum.LESS;
import static kd.wtc.wtbd.common.enums.retrieval.RuleOperatorEnum.LESS_EQUAL;
import static kd.wtc.wtbd.common.enums.retrieval.RuleOperatorEnum.LIKE;
import static kd.wtc.wtbd.common.enums.retrieval.RuleOperatorEnum.NOT_EQUAL;
import static kd.wtc.wtbd.common.enums.retrieval.RuleOperatorEnum.NOT_IN;
import static kd.wtc.wtbd.common.enums.retrieval.RuleOperatorEnum.NOT_LIKE;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The data types of a condition field, with the operators each allows and the kinds of value each may be
 * compared with. Person parameters are ids, affiliation parameters dates, an enum only fixed values; a
 * multi-value operator takes fixed values or items only.
 */
public enum ConditionFieldTypeEnum {
    /**
     * Text fields have no order operators; they are compared by equality, containment or emptiness
     * only.
     */
    TYPE_TEXT("String", Arrays.asList(EQUAL, NOT_EQUAL, LIKE, NOT_LIKE, IS_NULL, IS_NOT_NULL),
        Arrays.asList(TYPE_FIXED, TYPE_FTITEM)),
    TYPE_DATE("Date", Arrays.asList(EQUAL, NOT_EQUAL, GREATER, GREATER_EQUAL, LESS, LESS_EQUAL, IS_NULL, IS_NOT_NULL),
        Arrays.asList(TYPE_FIXED, TYPE_FTITEM, TYPE_AFFILIATION)),
    TYPE_NUM("BigDecimal", Arrays.asList(EQUAL, NOT_EQUAL, GREATER, GREATER_EQUAL, LESS, LESS_EQUAL, IS_NULL, IS_NOT_NULL),
        Arrays.asList(TYPE_FIXED, TYPE_FTITEM)),
    /**
     * An enum field takes fixed values only, so items and person or affiliation parameters are
     * never offered for it.
     */
    TYPE_ENUM("Enum", Arrays.asList(EQUAL, NOT_EQUAL, IN, NOT_IN, IS_NULL, IS_NOT_NULL), Arrays.asList(TYPE_FIXED)),
    /**
     * Only an id field may take a person parameter, and only a date field an affiliation
     * parameter.
     */
    TYPE_ID("Id", Arrays.asList(EQUAL, NOT_EQUAL, IN, NOT_IN, IS_NULL, IS_NOT_NULL),
        Arrays.asList(TYPE_FIXED, TYPE_FTITEM, TYPE_PERSON));

    private final String code;
    private final List<RuleOperatorEnum> operators;
    private final List<ConditionValueTypeEnum> valueTypes;

    ConditionFieldTypeEnum(String code, List<RuleOperatorEnum> operators, List<ConditionValueTypeEnum> valueTypes) {
        this.code = code;
        this.operators = operators;
        this.valueTypes = valueTypes;
    }

    public String getCode() {
        return code;
    }

    /**
     * Exact, case-sensitive match on the stored type name. An unknown or null name gives null,
     * which the public lookups turn into an empty list.
     */
    private static ConditionFieldTypeEnum of(String code) {
        for (ConditionFieldTypeEnum one : values()) {
            if (one.code.equals(code)) {
                return one;
            }
        }
        return null;
    }

    /** The operators a field of that type may be compared with; none for an unknown type. */
    public static List<RuleOperatorEnum> getJudgeConditionByType(String fieldType) {
        ConditionFieldTypeEnum type = of(fieldType);
        // A fresh copy on each call, so callers may add to or change the list without touching the
        // constant's shared fixed-size list.
        return type == null ? new ArrayList<>() : new ArrayList<>(type.operators);
    }

    /** The kinds of value an operator takes: none for the null checks, fixed values or items for a list. */
    public static List<ConditionValueTypeEnum> getValueTypeByCondition(String operatorValue) {
        RuleOperatorEnum operator = RuleOperatorEnum.getEnum(operatorValue);
        if (operator == null || operator == IS_NULL || operator == IS_NOT_NULL) {
            return new ArrayList<>();
        }
        // Tested after the null checks, so IN and NOT_IN get the short list and never fall through
        // to every value type.
        if (getMultiSelectByCompareType(operatorValue)) {
            return new ArrayList<>(Arrays.asList(TYPE_FIXED, TYPE_FTITEM));
        }
        // A single-value operator offers every value type; the field type's own limits come from
        // getValueTypeByFieldType, not from here.
        return new ArrayList<>(Arrays.asList(ConditionValueTypeEnum.values()));
    }

    /** The kinds of value a field of that type may be compared with. */
    public static List<ConditionValueTypeEnum> getValueTypeByFieldType(String fieldType) {
        ConditionFieldTypeEnum type = of(fieldType);
        return type == null ? new ArrayList<>() : new ArrayList<>(type.valueTypes);
    }

    /** Whether the operator takes several values. */
    public static boolean getMultiSelectByCompareType(String compareType) {
        // Compared on the stored value, so a null or unknown string counts as single-value.
        return IN.getValue().equals(compareType) || NOT_IN.getValue().equals(compareType);
    }

    /** The shown name of an operator's stored value, or "". */
    public static String getCompareTypeByValue(String value) {
        RuleOperatorEnum operator = RuleOperatorEnum.getEnum(value);
        return operator == null ? "" : operator.getName();
    }
}
