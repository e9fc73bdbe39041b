package kd.bos.ext.hr.ruleengine.controls;

import com.alibaba.fastjson.JSONObject;

import kd.bos.mvc.base.BaseView;
import kd.bos.stub.Meta;
import kd.bos.stub.Out;

/**
 * Stand-in for the rule engine's condition control: holds the condition JSON the user builds (custom
 * event "change" from the page) and its page state. Its lock text (the form statuses in which it is
 * read-only, e.g. "view,audit") comes from the form metadata: "props": {key: {"lock": ...}}.
 */
public class TargetCondition extends kd.bos.form.control.Control {
    private String value;

    public void setValueAndUpdateControl(String value) {
        this.value = value;
        Out.add("condition " + getKey() + " = " + value);
    }

    public String getValue() {
        return value;
    }

    public String getLock() {
        JSONObject form = Meta.form(((BaseView) getView()).getMetaFormId());
        JSONObject props = form == null ? null : form.getJSONObject("props");
        JSONObject mine = props == null ? null : props.getJSONObject(getKey());
        return mine == null ? null : mine.getString("lock");
    }

    public void setPageState(String state) {
        Out.add("condition " + getKey() + " state " + state);
    }

    @Override
    public void receiveEvent(String eventName, String args) {
        if ("change".equals(eventName)) {
            value = args;
        }
    }
}
