package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the form platform's options of an operation: named text variables. */
public class OperateOption {
    private final Map<String, String> variables = new HashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    public String getVariableValue(String name) {
        return variables.get(name);
    }

    public boolean containsVariable(String name) {
        return variables.containsKey(name);
    }

    @Override
    public String toString() {
        return variables.toString();
    }

    /** Whether the variable is set; its value goes into the reference. */
    public boolean tryGetVariableValue(String name, RefObject<String> value) {
        value.setValue(variables.get(name));
        return variables.containsKey(name);
    }
}
