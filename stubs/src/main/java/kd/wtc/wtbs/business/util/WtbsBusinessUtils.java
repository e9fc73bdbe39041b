package kd.wtc.wtbs.business.util;

import java.util.function.Supplier;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.stub.Meta;

/** Working replacement of the maker's business helper: the standard caption of a form. */
public class WtbsBusinessUtils {
    private WtbsBusinessUtils() {
    }

    /** "&lt;form name&gt; - &lt;status&gt; - &lt;name&gt;": the form's name from its metadata, else its id. */
    public static String getFormCaption(String formId, OperationStatus status, Supplier<String> name) {
        com.alibaba.fastjson.JSONObject form = Meta.form(formId);
        String formName = form != null && form.getString("name") != null ? form.getString("name") : formId;
        String statusText;
        if (status == OperationStatus.ADDNEW) {
            statusText = ResManager.loadKDString("新增", "WtbsBusinessUtils_0", "wtc-wtbs-business");
        } else if (status == OperationStatus.EDIT) {
            statusText = ResManager.loadKDString("修改", "WtbsBusinessUtils_1", "wtc-wtbs-business");
        } else {
            statusText = ResManager.loadKDString("查看", "WtbsBusinessUtils_2", "wtc-wtbs-business");
        }
        String target = name == null ? null : name.get();
        return formName + " - " + statusText + (target == null || target.isEmpty() ? "" : " - " + target);
    }
}
