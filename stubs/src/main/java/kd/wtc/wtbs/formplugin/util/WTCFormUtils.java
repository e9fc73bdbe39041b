package kd.wtc.wtbs.formplugin.util;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.IFormView;
import kd.bos.mvc.base.BaseView;
import kd.bos.stub.Meta;

/** Working replacement of the maker's form helper. */
public final class WTCFormUtils {
    private WTCFormUtils() {
    }

    /** The prompt texts of the form's fields and entry fields ("prompt" in the metadata), by field key. */
    public static Map<String, String> getPromptMap(IFormView view) {
        Map<String, String> prompts = new HashMap<>();
        JSONObject form = Meta.form(((BaseView) view).getMetaFormId());
        if (form == null) {
            return prompts;
        }
        addPrompts(prompts, form.getJSONObject("fields"));
        JSONObject entries = form.getJSONObject("entries");
        if (entries != null) {
            for (String key : entries.keySet()) {
                addPrompts(prompts, entries.getJSONObject(key).getJSONObject("fields"));
            }
        }
        return prompts;
    }

    private static void addPrompts(Map<String, String> prompts, JSONObject fields) {
        if (fields != null) {
            for (String key : fields.keySet()) {
                String prompt = fields.getJSONObject(key).getString("prompt");
                if (prompt != null) {
                    prompts.put(key, prompt);
                }
            }
        }
    }
}
