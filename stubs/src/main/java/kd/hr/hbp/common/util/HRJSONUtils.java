package kd.hr.hbp.common.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

/** Working replacement of the maker's HR JSON helper (over fastjson; dates kept as milliseconds). */
public class HRJSONUtils {
    public static String toString(Object value) throws IOException {
        try {
            return JSON.toJSONString(value);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** A mutable List or Set of the element type read from the JSON, or the object itself. */
    @SuppressWarnings("unchecked")
    public static <T> T cast(String json, Class<?> container, Class<?>[] elementTypes) throws IOException {
        try {
            if (List.class.isAssignableFrom(container) || Set.class.isAssignableFrom(container)) {
                List<?> items = JSON.parseArray(json, elementTypes[0]);
                items = items == null ? new ArrayList<>() : items;
                return (T) (Set.class.isAssignableFrom(container) ? new HashSet<>(items) : new ArrayList<>(items));
            }
            return (T) JSON.parseObject(json, container);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
