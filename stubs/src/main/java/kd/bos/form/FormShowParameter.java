package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;

/** Stand-in for the form platform's parameters of a form to show. */
public class FormShowParameter {
    private String formId;
    private String caption;
    private OperationStatus status = OperationStatus.ADDNEW;
    private final OpenStyle openStyle = new OpenStyle();
    private final Map<String, Object> customParams = new LinkedHashMap<>();
    private CloseCallBack closeCallBack;
    private String parentPageId;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    private static int pageCount;
    private boolean showTitle = true;
    private String appId;

    public void setOpenStyle(OpenStyle openStyle) {
        this.openStyle.setShowType(openStyle.getShowType());
        this.openStyle.setTargetKey(openStyle.getTargetKey());
        this.openStyle.setInlineStyleCss(openStyle.getInlineStyleCss());
    }

    public void setCustomParams(Map<String, Object> params) {
        customParams.putAll(params);
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    private String pageId;

    /** The page id the shown form gets (made on first ask, as the platform gives one to every form). */
    public String getPageId() {
        if (pageId == null) {
            pageId = "shown" + (++pageCount);
        }
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    /** Whether a page id was set or asked for. */
    public boolean hasPageId() {
        return pageId != null;
    }

    public void setSendToClient(boolean sendToClient) {
    }
}
