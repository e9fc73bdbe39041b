package kd.bos.ext.form.control;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.form.control.Control;
import kd.bos.stub.Out;

/**
 * Stand-in for the form platform's custom control: the data sent to it is printed as JSON (dates as
 * yyyy-MM-dd; a "timestamp" entry is shown as set, not by its value).
 */
public class CustomControl extends Control {
    /**
     * Only printed here; the platform sends it to the page.
     */
    public void setData(Object data) {
        Object shown = data;
        if (data instanceof Map && ((Map<?, ?>) data).containsKey("timestamp")) {
            Map<Object, Object> copy = new LinkedHashMap<>((Map<?, ?>) data);
            copy.put("timestamp", "(set)");
            shown = copy;
        }
        Out.add("custom control " + getKey() + " data: " + JSON.toJSONStringWithDateFormat(shown, "yyyy-MM-dd",
            SerializerFeature.MapSortField));
    }
}
