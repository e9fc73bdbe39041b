package kd.wtc.wtbd.common.utils;

import kd.bos.form.IFormView;
import kd.bos.form.field.FieldEdit;

/**
 * 设置字段必录提示
 */
public final class SetMustInputLogUtil {

    private SetMustInputLogUtil() {
    }

    /**
     * 给界面上的字段控件加上必录标记
     *
     * @param fieldKey 字段标识
     * @param view     界面
     */
    public static void setMustInputByTime(String fieldKey, IFormView view) {
        FieldEdit fieldEdit = view.getControl(fieldKey);
        fieldEdit.setMustInput(true);
    }
}
