package kd.bos.ext.form.control;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.form.control.Control;
import kd.bos.stub.Out;

/** Stand-in for the form platform's custom control: the data sent to it is printed as JSON. */
public class CustomControl extends Control {
    public void setData(Object data) {
        Out.add("custom control " + getKey() + " data: " + JSON.toJSONString(data, SerializerFeature.MapSortField));
    }
}
