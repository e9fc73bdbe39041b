package kd.wtc.wtbs.common.util;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;

/** Working replacement of the maker's typed page cache of a view: values kept as JSON text. */
public class WTCPageCache {
    private final IFormView view;

    public WTCPageCache(IFormView view) {
        this.view = view;
    }

    public void put(String key, Object value) {
        view.getPageCache().put(key, value == null ? null : JSON.toJSONString(value));
    }

    public Object get(String key, Class<?> type) {
        String text = view.getPageCache().get(key);
        return text == null ? null : JSON.parseObject(text, type);
    }
}
