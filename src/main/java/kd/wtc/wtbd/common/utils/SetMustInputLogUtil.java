package kd.wtc.wtbd.common.utils;

import kd.bos.form.IFormView;
import kd.bos.form.field.FieldEdit;

/**
 * 设置字段必填
 */
public class SetMustInputLogUtil {

    private SetMustInputLogUtil() {
    }

    /**
     * Marks the field's editor as required, when the form has that field.
     */
    public static void setMustInputByTime(String fieldKey, IFormView view) {
        FieldEdit fieldEdit = view.getControl(fieldKey);
        // A form without that field is left unchanged instead of failing.
        if (fieldEdit != null) {
            fieldEdit.setMustInput(true);
        }
    }
}
