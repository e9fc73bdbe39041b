package kd.bos.metadata.form.container;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the form platform's design-time flex panel, turned into a control description. */
public class FlexPanelAp {
    private String key;

    public void setKey(String key) {
        this.key = key;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("type", "flexpanel");
        control.put("key", key);
        return control;
    }
}
