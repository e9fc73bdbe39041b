package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ValueMapItem;

/** Stand-in for the form platform's combo field property: its options from the metadata's "items" (and "itemNames"). */
public class ComboProp extends DynamicProperty {
    public List<ValueMapItem> getComboItems() {
        List<ValueMapItem> list = new ArrayList<>();
        List<String> items = getItems();
        JSONArray names = getField() == null ? null : getField().getJSONArray("itemNames");
        for (int i = 0; items != null && i < items.size(); i++) {
            String name = names != null && i < names.size() ? names.getString(i) : items.get(i);
            list.add(new ValueMapItem(items.get(i), new LocaleString(name)));
        }
        return list;
    }
}
