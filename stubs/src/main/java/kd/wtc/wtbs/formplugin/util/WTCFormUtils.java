package kd.wtc.wtbs.formplugin.util;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.IFormView;
import kd.bos.stub.Meta;
import kd.bos.stub.Out;

/**
 * Working replacement of the maker's form helper. Prompts of the persistence-level checks: a field of the
 * form metadata with a "prompt" is prompted while its value is empty. Field tips are shown as they change.
 */
public class WTCFormUtils {
    private static final String TIPS_KEY = "WTCFormUtils.tips";

    public static Map<String, String> getPromptMap(IFormView view, Object arg1, Object arg2, Object arg3, Object arg4,
        boolean flag) {
        Map<String, String> prompts = new LinkedHashMap<>();
        JSONObject form = Meta.form(view.getFormShowParameter().getFormId());
        JSONObject fields = form == null ? null : form.getJSONObject("fields");
        if (fields != null) {
            for (String key : fields.keySet()) {
                String prompt = fields.getJSONObject(key).getString("prompt");
                Object value = view.getModel().getValue(key);
                if (prompt != null && (value == null || "".equals(value))) {
                    prompts.put(key, prompt);
                }
            }
        }
        return prompts;
    }

    /** Shows the prompts as field tips; a field whose prompt is gone has its tip cleared. */
    public static void setTips(IFormView view, Map<String, String> prompts) {
        String before = view.getPageCache().get(TIPS_KEY);
        Map<String, String> shown = before == null ? new LinkedHashMap<>() : JSON.parseObject(before, LinkedHashMap.class);
        for (Map.Entry<String, String> e : prompts.entrySet()) {
            if (!e.getValue().equals(shown.get(e.getKey()))) {
                Out.add("field tip " + e.getKey() + ": " + e.getValue());
            }
        }
        for (String key : shown.keySet()) {
            if (!prompts.containsKey(key)) {
                Out.add("field tip " + key + " cleared");
            }
        }
        view.getPageCache().put(TIPS_KEY, JSON.toJSONString(prompts));
    }

    /** The prompt texts of the form's fields and entry fields ("prompt" in the metadata), by field key. */
    public static Map<String, String> getPromptMap(IFormView view) {
        Map<String, String> prompts = new LinkedHashMap<>();
        JSONObject form = Meta.form(((kd.bos.mvc.base.BaseView) view).getMetaFormId());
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

    /** Opens a record's form to view it. */
    public static void showDetailView(IFormView view, String formId, long pk) {
        kd.bos.bill.BillShowParameter parameter = new kd.bos.bill.BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pk);
        parameter.setStatus(kd.bos.bill.OperationStatus.VIEW);
        view.showForm(parameter);
    }
}
