package kd.wtc.wtbs.common.util;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;

/** Working replacement of the maker's page cache of a view: objects kept as JSON in the view's page cache. */
public class WTCPageCache {
    private final IFormView view;

    public WTCPageCache(IFormView view) {
        this.view = view;
    }

    /** The object kept under the key, or null. */
    public <T> Object get(String key, Class<T> type) {
        String json = view.getPageCache().get(key);
        return json == null ? null : JSON.parseObject(json, type);
    }

    public void put(String key, Object value) {
        view.getPageCache().put(key, JSON.toJSONString(value));
    }
}
