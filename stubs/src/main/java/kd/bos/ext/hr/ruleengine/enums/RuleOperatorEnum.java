package kd.bos.ext.hr.ruleengine.enums;

/** Stand-in for the rule engine's comparison operators: the stored code and the shown name. */
public enum RuleOperatorEnum {
    EQUAL("equals", "等于"),
    NOT_EQUAL("not_equals", "不等于"),
    GREATER("greater", "大于"),
    GREATER_EQUAL("greater_equals", "大于等于"),
    LESS("less", "小于"),
    LESS_EQUAL("less_equals", "小于等于"),
    LIKE("like", "包含"),
    NOT_LIKE("not_like", "不包含"),
    IN("in", "在列表中"),
    NOT_IN("not_in", "不在列表中"),
    IS_NULL("is_null", "为空"),
    IS_NOT_NULL("is_not_null", "不为空");

    private final String value;
    private final String name;

    RuleOperatorEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /** The operator of that code, or null. */
    public static RuleOperatorEnum getEnum(String value) {
        for (RuleOperatorEnum one : values()) {
            if (one.value.equals(value)) {
                return one;
            }
        }
        return null;
    }
}
