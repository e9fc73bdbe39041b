package kd.bos.form;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;

/** Stand-in for the form platform's view of an open form: what a plug-in shows and changes on the page. */
public interface IFormView {
    IDataModel getModel();

    FormShowParameter getFormShowParameter();

    String getPageId();

    String getEntityId();

    IFormView getParentView();

    IPageCache getPageCache();

    <T> T getControl(String key);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void showTipNotification(String msg);

    void showErrorNotification(String msg);

    void showSuccessNotification(String msg);

    void showMessage(String msg);

    void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes types,
        ConfirmCallBackListener listener, java.util.Map<Integer, String> btnNames, String customValue);

    void showForm(FormShowParameter parameter);

    OperationResult invokeOperation(String operateKey);

    OperationResult invokeOperation(String operateKey, OperateOption option);

    void setEnable(Boolean enable, int row, String... keys);

    void returnDataToParent(Object data);

    Object getReturnData();

    void setReturnData(Object data);

    void sendFormAction(IFormView view);

    IFormView getView(String pageId);

    IFormView getViewNoPlugin(String pageId);

    void showOperationResult(OperationResult result);

    void updateView();

    void updateView(String key);

    void close();

    void updateView(String key, int row);

    Object getService(Class<?> serviceType);

    void showConfirm(String title, String msg, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener);

    void showFieldTip(FieldTip tip);

    void showFieldTips(java.util.List<FieldTip> tips);

    void showSuccessNotification(String msg, Integer duration);
    void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes types,
        ConfirmCallBackListener listener, Map<Integer, String> buttonNames);
}
