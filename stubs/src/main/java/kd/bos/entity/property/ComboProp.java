package kd.bos.entity.property;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.stub.Conv;

/**
 * Stand-in for the form platform's combo property. Its items come from the form metadata: a plain
 * value, or {"value": "1", "caption": "Monday"}.
 */
public class ComboProp extends DynamicProperty {
    public Object getValueFast(Object dataEntity) {
        return ((DynamicObject) dataEntity).get(getName());
    }

    /** The caption of the item of that value, or null. */
    public String getItemByName(String value) {
        if (getItems() == null) {
            return null;
        }
        for (String item : getItems()) {
            if (item.startsWith("{")) {
                JSONObject json = JSON.parseObject(item);
                if (Conv.toStr(json.get("value")).equals(value)) {
                    return json.getString("caption");
                }
            } else if (item.equals(value)) {
                return item;
            }
        }
        return null;
    }
}
