package kd.wtc.wtbs.common.util;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

/**
 * Working replacement of the maker's typed page cache over a view's page cache: strings are kept as
 * they are, other values as JSON.
 */
public class WTCPageCache {
    private final IPageCache cache;

    public WTCPageCache(IFormView view) {
        this.cache = view.getPageCache();
    }

    public void put(String key, Object value) {
        cache.put(key, value == null || value instanceof String ? (String) value : JSON.toJSONString(value));
    }

    public String get(String key) {
        return cache.get(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, Class<T> type) {
        String raw = cache.get(key);
        if (raw == null) {
            return null;
        }
        return type == String.class ? (T) raw : JSON.parseObject(raw, type);
    }

    public void remove(String key) {
        cache.remove(key);
    }
}
