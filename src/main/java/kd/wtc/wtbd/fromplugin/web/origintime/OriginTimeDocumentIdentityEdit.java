package kd.wtc.wtbd.fromplugin.web.origintime;

import java.util.EventObject;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;

/**
 * 功能：考勤档案标识编辑插件
 *
 */
public class OriginTimeDocumentIdentityEdit extends AbstractOriginTimeBaseDataEdit {

    public OriginTimeDocumentIdentityEdit() {
        super("wtbd_attbilltag");
    }
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // System preset records cannot be saved here: save and cancel are hidden and only close is
        // shown.
        boolean isSysPreset = this.getModel().getDataEntity().getBoolean("issyspreset");
        getView().setVisible(!isSysPreset, "buttonsave");
        getView().setVisible(!isSysPreset, "buttoncancel");
        getView().setVisible(isSysPreset, "buttonclose");
    }

    /**
     * 操作后事件
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // Any successful operation closes the form, including ones triggered by its base class.
        // An operation without a server result (close) leaves none to check.
        if (operationResult != null && operationResult.isSuccess()) {
            getView().close();
        }
    }
}
