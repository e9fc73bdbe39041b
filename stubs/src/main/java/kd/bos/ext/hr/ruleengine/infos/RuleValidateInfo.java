package kd.bos.ext.hr.ruleengine.infos;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the rule engine's result of a condition check: the messages of what is wrong. */
public class RuleValidateInfo {
    private final List<String> msgList = new ArrayList<>();

    public boolean isSuccess() {
        return msgList.isEmpty();
    }

    public List<String> getMsgList() {
        return msgList;
    }
}
