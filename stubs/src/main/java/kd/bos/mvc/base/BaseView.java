/*
 * Simulates a page. open creates the metadata's plug-ins by reflection, fires initialize,
 * registerListener and preOpenForm, then copies, creates or loads data and binds. What the user
 * would see becomes lines in Out. Shown forms are kept and given counter page ids; those going
 * into a container wait in pending until openPending opens them as child views. Operations fire
 * before and after events around the few built-in types that runOperation handles.
 */
package kd.bos.mvc.base;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.stub.Meta;
import kd.bos.stub.Out;
import kd.bos.stub.Store;

/**
 * Stand-in for the form platform's form view: opens a form with the plug-ins its metadata lists, runs
 * their events in the platform's order, and records what the user would see.
 */
public class BaseView implements IFormView {
    /**
     * Static, so every view draws from it for its own page id and for ids given to shown forms;
     * the same opens repeat the same ids only after resetPageIds.
     */
    private static int pageCount;
    protected FormShowParameter parameter;
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> cache = new HashMap<>();
    private final IPageCache pageCache = new IPageCache() {
        @Override
        public String get(String key) {
            return cache.get(key);
        }

        @Override
        public void put(String key, String value) {
            cache.put(key, value);
        }

        @Override
        public void remove(String key) {
            cache.remove(key);
        }
    };
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final Map<String, ConfirmCallBackListener> confirms = new HashMap<>();
    private final String pageId = "page" + (++pageCount);
    private IFormView parentView;
    private BaseView opener;
    private Object returnData;
    private final Map<String, BaseView> children = new java.util.LinkedHashMap<>();
    private final List<FormShowParameter> pending = new ArrayList<>();
    protected AbstractFormDataModel model;

    /** Page ids count from 1 again (a new run). */
    public static void resetPageIds() {
        pageCount = 0;
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public Map<String, ConfirmCallBackListener> getConfirms() {
        return confirms;
    }

    public void setParentView(IFormView parentView) {
        this.parentView = parentView;
    }

    /** The id of the form whose metadata describes this view. */
    public String getMetaFormId() {
        return parameter.getFormId();
    }

    /** The plug-in classes that the form's metadata lists under that key. */
    protected void createPlugins(String listKey) {
        JSONObject form = Meta.form(getMetaFormId());
        if (form == null || form.getJSONArray(listKey) == null) {
            return;
        }
        for (String cls : form.getJSONArray(listKey).toJavaList(String.class)) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(cls).newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plug-in " + cls, e);
            }
        }
    }

    public void fire(Consumer<AbstractFormPlugin> event) {
        // Iterating a copy means a plug-in added during an event is not called for that event, and
        // the loop throws no ConcurrentModificationException.
        for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
            event.accept(plugin);
        }
    }

    /** Opens the form: plug-ins, initialize, registerListener, preOpenForm, new or loaded data, binding. */
    public boolean open(FormShowParameter parameter) {
        this.parameter = parameter;
        createPlugins("plugins");
        model = new AbstractFormDataModel(Meta.entityOf(parameter.getFormId()), this::propertyChanged) {
        };
        if (!openPlugins()) {
            return false;
        }
        EventObject e = new EventObject(this);
        Object copyPk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        // For example, ADDNEW with pkId 5 and iscopy=true loads row 5, zeroes its ids and fires
        // afterCopyData instead of afterCreateNewData.
        if (parameter.getStatus() == OperationStatus.ADDNEW && copyPk != null
            && Boolean.TRUE.equals(parameter.getCustomParam("iscopy"))) {
            // a copy: the row's values under no id (its entry rows too), then afterCopyData
            model.beginInit();
            model.load(copyPk);
            clearIds(model.getDataEntity());
            fire(p -> p.afterCopyData(e));
            model.endInit();
        } else if (parameter.getStatus() == OperationStatus.ADDNEW || !(parameter instanceof BillShowParameter)
            || ((BillShowParameter) parameter).getPkId() == null) {
            model.beginInit();
            model.createNewData();
            if (parameter.getCustomParam("parent") != null && model.getProperty("parent") != null) {
                // opened from a tree list's node: the node is the new row's parent
                model.setValue("parent", parameter.getCustomParam("parent"));
            }
            fire(p -> p.afterCreateNewData(e));
            model.endInit();
        } else {
            model.beginInit();
            model.load(((BillShowParameter) parameter).getPkId());
            fire(p -> p.afterLoadData(e));
            model.endInit();
        }
        bind();
        // Values that plug-ins set while opening do not count as changes by the user.
        model.setDataChanged(false);
        return true;
    }

    private static void clearIds(kd.bos.dataentity.entity.DynamicObject row) {
        row.set("id", 0L);
        for (Object v : row.values().values()) {
            if (v instanceof kd.bos.dataentity.entity.DynamicObjectCollection
                && ((kd.bos.dataentity.entity.DynamicObjectCollection) v).getDynamicObjectType() != null) {
                ((kd.bos.dataentity.entity.DynamicObjectCollection) v).forEach(BaseView::clearIds);
            }
        }
    }

    protected boolean openPlugins() {
        fire(AbstractFormPlugin::initialize);
        EventObject e = new EventObject(this);
        fire(p -> p.registerListener(e));
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(parameter);
        fire(p -> p.preOpenForm(pre));
        if (pre.isCancel()) {
            Out.add("cancelled: preOpenForm" + (pre.getCancelMessage() == null ? "" : " " + pre.getCancelMessage()));
            return false;
        }
        return true;
    }

    protected void bind() {
        EventObject e = new EventObject(this);
        fire(p -> p.beforeBindData(e));
        fire(p -> p.afterBindData(e));
    }

    private void propertyChanged(kd.bos.entity.datamodel.events.PropertyChangedArgs args) {
        fire(p -> p.propertyChanged(args));
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public String getPageId() {
        // A page id set on the show parameter takes precedence over the counter id.
        return parameter != null && parameter.hasPageId() ? parameter.getPageId() : pageId;
    }

    @Override
    public String getEntityId() {
        return Meta.entityOf(getMetaFormId());
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            // Controls are made on first use and cached per key; a key with no class gives null
            // each time and is never cached.
            String cls = controlClass(key);
            if (cls == null) {
                return null;
            }
            control = newControl(cls);
            control.bind(key, this);
            controls.put(key, control);
        }
        return (T) control;
    }

    /** The control's class: named in the metadata's controls, else by the field's type. */
    protected String controlClass(String key) {
        JSONObject form = Meta.form(getMetaFormId());
        JSONObject named = form == null ? null : form.getJSONObject("controls");
        if (named != null && named.getString(key) != null) {
            return named.getString(key);
        }
        DynamicProperty prop = model == null ? null : (DynamicProperty) model.getProperty(key);
        if (prop == null) {
            return null;
        }
        switch (prop.getKind()) {
            case "basedata":
                return "BasedataEdit";
            case "mulbasedata":
                return "MulBasedataEdit";
            case "combo":
                return "ComboEdit";
            case "mulcombo":
                return "MulComboEdit";
            case "date":
            case "datetime":
                return "DateEdit";
            case "entry":
                return "EntryGrid";
            default:
                return "FieldEdit";
        }
    }

    private static Control newControl(String cls) {
        // Packages are tried in order, and the last, empty prefix lets a metadata entry give a
        // fully qualified class name.
        for (String pkg : new String[] {"kd.bos.form.control.", "kd.bos.form.field.", "kd.bos.form.container.",
            "kd.bos.list.", "kd.bos.ext.form.control.", ""}) {
            try {
                return (Control) Class.forName(pkg + cls).newInstance();
            } catch (ClassNotFoundException e) {
                // look in the next package
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return cls.endsWith("Edit") ? new kd.bos.form.field.FieldEdit() : new Control();
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        // Only records the call; no control changes state here, while the platform hides or shows
        // the controls on the client.
        Out.add("visible " + visible + ": " + String.join(", ", keys));
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        Out.add("enable " + enable + ": " + String.join(", ", keys));
    }

    @Override
    public void showTipNotification(String msg) {
        Out.add("notification (tip): " + msg);
    }

    @Override
    public void showErrorNotification(String msg) {
        Out.add("notification (error): " + msg);
    }

    @Override
    public void showSuccessNotification(String msg) {
        Out.add("notification (success): " + msg);
    }

    @Override
    public void showMessage(String msg) {
        Out.add("message: " + msg);
    }

    private final Map<String, String> confirmValues = new HashMap<>();

    @Override
    public void showConfirm(String msg, String detail, MessageBoxOptions options, kd.bos.form.ConfirmTypes types,
        ConfirmCallBackListener listener, Map<Integer, String> btnNames, String customValue) {
        // The detail, confirm type and button names are dropped; only customValue is kept, by
        // callback id.
        confirmValues.put(listener.getCallBackId(), customValue);
        showConfirm(msg, options, listener);
    }

    /** The custom value a confirm was shown with. */
    public String getConfirmValue(String callBackId) {
        return confirmValues.get(callBackId);
    }

    @Override
    public void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener) {
        confirms.put(listener.getCallBackId(), listener);
        Out.add("confirm " + options + " (" + listener.getCallBackId() + "): " + msg);
    }

    @Override
    public void showForm(FormShowParameter p) {
        shownForms.add(p);
        Out.add("form shown: " + p.getFormId() + " " + p.getStatus() + " " + p.getOpenStyle().getShowType()
            + (p instanceof BillShowParameter && ((BillShowParameter) p).getPkId() != null
                ? " pk=" + ((BillShowParameter) p).getPkId() : "")
            + " params=" + showParams(p.getCustomParams())
            + (!p.hasPageId() ? "" : " pageId=" + p.getPageId())
            + (p.getCloseCallBack() == null ? "" : " callback=" + p.getCloseCallBack().getActionId())
            + shownDetails(p));
        if (!p.hasPageId()) {
            p.setPageId("page" + (++pageCount));
        }
        if (p.getParentPageId() == null) {
            p.setParentPageId(getPageId());
        }
        // && binds tighter than ||, so a form is queued when it goes into a container and has
        // metadata, or when it is an embedded list.
        if (p.getOpenStyle().getShowType() == kd.bos.form.ShowType.InContainer && Meta.form(p.getFormId()) != null
            || isEmbeddedList(p)) {
            pending.add(p);
        }
    }

    /** A list shown into a container of the page (opened with the page, as the client loads it). */
    private static boolean isEmbeddedList(FormShowParameter p) {
        return p instanceof kd.bos.list.ListShowParameter && p.getOpenStyle().getShowType() == kd.bos.form.ShowType.InContainer
            && Meta.form(((kd.bos.list.ListShowParameter) p).getBillFormId()) != null;
    }

    /** Opens the pages shown into containers, as the client loads them once the current request is done. */
    public void openPending() {
        while (!pending.isEmpty()) {
            // Depth first: each child opens its own queued pages before the next sibling opens.
            openChild(pending.remove(0)).openPending();
        }
    }

    /** Opens a shown form as a child page of this view; its custom parameters arrive as the client sends them (JSON). */
    private BaseView openChild(FormShowParameter p) {
        // dates as "yyyy-MM-dd HH:mm:ss", data rows as objects of their values
        p.getCustomParams().putAll(com.alibaba.fastjson.JSON.parseObject(com.alibaba.fastjson.JSON.toJSONStringWithDateFormat(
            jsonOf(p.getCustomParams()), "yyyy-MM-dd HH:mm:ss")));
        BaseView child = isEmbeddedList(p) ? new kd.bos.mvc.list.ListView() : new kd.bos.mvc.bill.BillView();
        // its parent is the open page that parentPageId names, else the opener
        IFormView named = getView(p.getParentPageId());
        child.setParentView(named == null ? this : named);
        child.opener = this;
        children.put(p.getPageId(), child);
        Out.add("page opened: " + (isEmbeddedList(p) ? ((kd.bos.list.ListShowParameter) p).getBillFormId() : p.getFormId())
            + " " + p.getPageId()
            + (p.getOpenStyle().getTargetKey() == null ? "" : " in " + p.getOpenStyle().getTargetKey()));
        child.open(p);
        return child;
    }

    /**
     * The open child page shown into that container or of that form id (the latest); a shown form of that
     * id not opened yet is opened now, as the user turns to it. Null if none.
     */
    public BaseView child(String key) {
        BaseView found = null;
        for (BaseView c : children.values()) {
            // children keeps insertion order, so when several match, the latest opened wins.
            if (key.equals(c.parameter.getOpenStyle().getTargetKey()) || key.equals(c.getMetaFormId())) {
                found = c;
            }
        }
        for (int i = shownForms.size() - 1; found == null && i >= 0; i--) {
            FormShowParameter p = shownForms.get(i);
            if (key.equals(p.getFormId()) && Meta.form(key) != null && !children.containsKey(p.getPageId())) {
                found = openChild(p);
            }
        }
        return found;
    }

    /** An open child page by its page id (a page shown but not loaded yet is loaded now), or null. */
    private IFormView childView(String pageId) {
        // A copy of pending is iterated because matching entries are removed inside the loop.
        for (FormShowParameter p : new ArrayList<>(pending)) {
            if (p.getPageId().equals(pageId)) {
                pending.remove(p);
                openChild(p);
            }
        }
        return children.get(pageId);
    }


    @Override
    public void showConfirm(String msg, String detail, MessageBoxOptions options, kd.bos.form.ConfirmTypes types,
        ConfirmCallBackListener listener, Map<Integer, String> buttonNames) {
        confirms.put(listener.getCallBackId(), listener);
        Out.add("confirm " + options + " (" + listener.getCallBackId() + "): " + oneLine(msg) + " | " + oneLine(detail)
            + " buttons=" + buttonNames);
    }

    private static String oneLine(String text) {
        return text == null ? null : text.trim().replace("\r", "").replace("\n", " / ");
    }

    private static Object jsonOf(Object value) {
        if (value instanceof kd.bos.dataentity.entity.DynamicObject) {
            JSONObject row = new JSONObject(true);
            for (Map.Entry<String, Object> e : ((kd.bos.dataentity.entity.DynamicObject) value).values().entrySet()) {
                Object v = e.getValue();
                row.put(e.getKey(), v instanceof kd.bos.dataentity.entity.DynamicObject
                    ? ((kd.bos.dataentity.entity.DynamicObject) v).getPkValue() : jsonOf(v));
            }
            return row;
        }
        if (value instanceof kd.bos.dataentity.entity.ILocaleString) {
            return ((kd.bos.dataentity.entity.ILocaleString) value).getLocaleValue();
        }
        if (value instanceof Map) {
            Map<Object, Object> map = new java.util.LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put(k, jsonOf(v)));
            return map;
        }
        if (value instanceof java.util.Collection) {
            List<Object> list = new ArrayList<>();
            ((java.util.Collection<?>) value).forEach(v -> list.add(jsonOf(v)));
            return list;
        }
        return value;
    }

    /** What else the user sees of a shown form: caption, a bill status other than the form status, list filters. */
    private static String shownDetails(FormShowParameter p) {
        StringBuilder details = new StringBuilder(p.getCaption() == null ? "" : " caption=" + p.getCaption());
        if (p instanceof BillShowParameter && !((BillShowParameter) p).getBillStatus().name().equals(p.getStatus().name())) {
            details.append(" billStatus=").append(((BillShowParameter) p).getBillStatus());
        }
        if (p instanceof kd.bos.list.ListShowParameter) {
            kd.bos.list.ListShowParameter list = (kd.bos.list.ListShowParameter) p;
            details.append(" list=").append(list.getBillFormId()).append(" filters=").append(list.getListFilterParameter())
                .append(list.getUseOrgId() == null ? "" : " useOrg=" + list.getUseOrgId())
                .append(list.getSelectedRows() == null ? "" : " selected=" + java.util.Arrays.toString(list.getSelectedRows()))
                .append(list.isMultiSelect() ? "" : " single");
        }
        return details.toString();
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, null);
    }

    /** The rows an operation works on: none on a form. */
    protected ListSelectedRowCollection selectedForOperation() {
        return null;
    }

    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        // The type is checked, not the key, so a key mapped to save in opTypes is refused too, and
        // before any event fires.
        if (parameter.getStatus() == OperationStatus.VIEW && "save".equals(operationType(operateKey))) {
            // a form in view status (opened in it, or set before binding) saves nothing
            Out.add("refused (VIEW): operation " + operateKey);
            OperationResult refused = new OperationResult();
            refused.setSuccess(false);
            return refused;
        }
        FormOperate operate = new FormOperate(operateKey, this, option, selectedForOperation());
        currentOperate = operate;
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        fire(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            Out.add("cancelled: operation " + operateKey + (before.getCancelMessage() == null ? "" : " " + before.getCancelMessage()));
            OperationResult cancelled = new OperationResult();
            cancelled.setSuccess(false);
            return cancelled;
        }
        // runOperation receives the operation type, so keys mapped in opTypes share one built-in
        // behaviour; no validators or operation plug-ins run here.
        OperationResult result = runOperation(operationType(operateKey));
        Out.add("operation " + operateKey + ": " + (result.isSuccess() ? "success" : "failed")
            + (result.getSuccessPkIds().isEmpty() ? "" : " " + result.getSuccessPkIds())
            + (result.getMessage() == null ? "" : " " + result.getMessage()));
        // a close runs on the client alone: its after event carries no server result
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate,
            "close".equals(operationType(operateKey)) ? null : result);
        fire(p -> p.afterDoOperation(after));
        return result;
    }

    /** The built-in operations of a form; others do nothing. */
    protected OperationResult runOperation(String operateKey) {
        OperationResult result = new OperationResult();
        switch (operateKey) {
            case "save":
            case "submit":
            case "audit":
            case "submitandaudit":
                // All four types only save the data; none of them changes a bill status.
                Store.save(model.getDataEntity());
                result.getSuccessPkIds().add(model.getDataEntity().getPkValue());
                model.setDataChanged(false);
                break;
            case "delete":
                Store.delete(getEntityId(), model.getDataEntity().getPkValue());
                result.getSuccessPkIds().add(model.getDataEntity().getPkValue());
                break;
            case "newentry":
            case "newentry_1":
                JSONObject entries = Meta.form(getMetaFormId()).getJSONObject("entries");
                String entry = entries.keySet().iterator().next();
                Out.add("entry row added: " + entry + "[" + model.createNewEntryRow(entry) + "]");
                break;
            case "new":
                // Re-creates data and rebinds without preOpenForm or new plug-ins.
                parameter.setStatus(OperationStatus.ADDNEW);
                model.beginInit();
                model.createNewData();
                fire(p -> p.afterCreateNewData(new EventObject(this)));
                model.endInit();
                bind();
                model.setDataChanged(false);
                break;
            case "close":
                kd.bos.form.events.BeforeClosedEvent closing = new kd.bos.form.events.BeforeClosedEvent(this);
                fire(p -> p.beforeClosed(closing));
                if (closing.isCancel()) {
                    result.setSuccess(false);
                } else {
                    close();
                }
                break;
            default:
                // Both helpers ignore keys outside their patterns, so an unknown type returns a
                // successful result with no effect.
                deleteEntryRows(operateKey);
                moveEntryRows(operateKey);
                break;
        }
        return result;
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        Out.add("enable " + enable + " [" + row + "]: " + String.join(", ", keys));
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
        Out.add("returned to parent: " + data);
    }

    @Override
    public Object getReturnData() {
        return returnData;
    }

    @Override
    public void setReturnData(Object data) {
        returnData = data;
    }

    /**
     * Empty here, while the platform sends the given view's pending actions to the client.
     */
    @Override
    public void sendFormAction(IFormView view) {
    }

    /** The open views by page id: this view and its parents. */
    @Override
    public IFormView getView(String pageId) {
        // Walks up the parent chain first, then looks among this view's children, opening a queued
        // page if needed.
        for (IFormView v = this; v != null; v = v.getParentView()) {
            if (v.getPageId().equals(pageId)) {
                return v;
            }
        }
        return childView(pageId);
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        // Same as getView here: plug-ins are not left out.
        return getView(pageId);
    }

    @Override
    public void showOperationResult(OperationResult result) {
        Out.add("operation result: " + (result.isSuccess() ? "success" : "failed")
            + (result.getMessage() == null ? "" : " " + result.getMessage()));
    }

    /**
     * Does nothing here, while the platform refreshes the whole page from the model.
     */
    @Override
    public void updateView() {
    }

    @Override
    public void updateView(String key) {
        Out.add("view updated: " + key);
        if (controls.containsKey(key)) {
            controls.get(key).updateView();
        }
    }

    @Override
    public void close() {
        if (opener != null) {
            opener.children.remove(getPageId());
        }
        Out.add("form closed: " + parameter.getFormId());
        // a shown child page: its opener hears what it returned
        kd.bos.form.CloseCallBack callBack = parameter.getCloseCallBack();
        // The event's source is the opener, and returnData is whatever the page set before
        // closing.
        if (opener != null && callBack != null && callBack.getPlugin() instanceof AbstractFormPlugin) {
            ((AbstractFormPlugin) callBack.getPlugin()).closedCallBack(
                new kd.bos.form.events.ClosedCallBackEvent(opener, callBack.getActionId(), returnData));
        }
    }

    @Override
    public void showConfirm(String title, String msg, MessageBoxOptions options, kd.bos.form.ConfirmTypes type,
        ConfirmCallBackListener listener) {
        if (listener != null) {
            confirms.put(listener.getCallBackId(), listener);
        }
        Out.add("confirm " + options + (listener == null ? "" : " (" + listener.getCallBackId() + ")") + ": " + title);
        for (String line : msg.split("\n")) {
            Out.add("  | " + line);
        }
    }

    @Override
    public void showFieldTip(kd.bos.form.FieldTip tip) {
        Out.add("field tip " + tip);
    }

    @Override
    public void showFieldTips(List<kd.bos.form.FieldTip> tips) {
        for (kd.bos.form.FieldTip tip : tips) {
            showFieldTip(tip);
        }
    }

    @Override
    public void updateView(String key, int row) {
    }

    /** The client state of the page: the entry grids' focus and selected rows. */
    @Override
    public Object getService(Class<?> serviceType) {
        // serviceType is ignored; any request gets the entry-state proxy.
        return (kd.bos.form.IClientViewProxy) entryKey -> ((kd.bos.form.control.EntryGrid) getControl(entryKey)).getEntryState();
    }

    /** The operation running (or last run), with its options. */
    protected FormOperate currentOperate;

    /** Custom parameters as printed: dates as the runner prints them. */
    private static Map<String, Object> showParams(Map<String, Object> params) {
        Map<String, Object> shown = new java.util.LinkedHashMap<>();
        params.forEach((k, v) -> shown.put(k, v instanceof java.util.Date ? kd.bos.stub.Conv.formatDate((java.util.Date) v) : v));
        return shown;
    }

    @Override
    public void showSuccessNotification(String msg, Integer duration) {
        Out.add("notification (success, " + duration + " ms): " + msg);
    }

    /** The built-in operation that an operation key runs: the metadata's "opTypes", else the key itself. */
    protected String operationType(String operateKey) {
        JSONObject form = Meta.form(getMetaFormId());
        JSONObject types = form == null ? null : form.getJSONObject("opTypes");
        // For example, opTypes {"btnsave":"save"} makes key btnsave run save, and an unmapped key
        // runs as itself.
        return types != null && types.getString(operateKey) != null ? types.getString(operateKey) : operateKey;
    }

    /**
     * Imports rows into the form, one at a time: each row becomes the form's new data and the plug-ins
     * hear afterImportData; a row they cancel is skipped with its message, the others are saved.
     */
    public void importData(java.util.List<Object> rows) {
        int index = 0;
        for (Object json : rows) {
            index++;
            model.beginInit();
            model.importRow((JSONObject) json);
            model.endInit();
            kd.bos.entity.datamodel.events.ImportDataEventArgs args =
                new kd.bos.entity.datamodel.events.ImportDataEventArgs(this, (JSONObject) json);
            fire(p -> p.afterImportData(args));
            if (args.isCancel()) {
                Out.add("import row " + index + " skipped: " + args.getCancelMessage());
            } else {
                // Saving goes through invokeOperation, so the view-status refusal and
                // beforeDoOperation cancels apply to each imported row.
                Out.add("import row " + index + ": " + (invokeOperation("save").isSuccess() ? "imported" : "not imported"));
            }
        }
    }

    /** The operation type "deleteentry:entry" deletes the entry's selected rows. */
    private void deleteEntryRows(String operationType) {
        String[] parts = operationType.split(":");
        if (parts.length == 2 && "deleteentry".equals(parts[0])) {
            kd.bos.form.control.EntryGrid grid = getControl(parts[1]);
            Out.add("entry " + parts[1] + " rows deleted: " + java.util.Arrays.toString(grid.getSelectRows()));
            model.deleteEntryRows(parts[1], grid.getSelectRows());
            // The grid's selection is emptied, since the deleted indexes no longer point at the
            // same rows.
            grid.setSelectRows(new int[0]);
        }
    }

    /** The operation types "moveentryup:entry" and "moveentrydown:entry" move the entry's selected rows by one. */
    private void moveEntryRows(String operationType) {
        String[] parts = operationType.split(":");
        if (parts.length != 2 || !parts[0].startsWith("moveentry")) {
            return;
        }
        boolean up = "moveentryup".equals(parts[0]);
        java.util.List<kd.bos.dataentity.entity.DynamicObject> rows = model.getEntryEntity(parts[1]);
        kd.bos.form.control.EntryGrid grid = getControl(parts[1]);
        int[] selected = grid.getSelectRows();
        java.util.Arrays.sort(selected);
        for (int k = 0; k < selected.length; k++) {
            // Moving up walks the sorted selection ascending and moving down walks it descending,
            // so a block moves together: rows a,b,c with [1,2] up become b,c,a with selection
            // [0,1].
            int i = selected[up ? k : selected.length - 1 - k];
            int j = up ? i - 1 : i + 1;
            if (j >= 0 && j < rows.size()) {
                java.util.Collections.swap(rows, i, j);
                selected[up ? k : selected.length - 1 - k] = j;
            }
        }
        for (int i = 0; i < rows.size(); i++) {
            // seq is renumbered from 1 in the new order.
            rows.get(i).set("seq", i + 1);
        }
        grid.setSelectRows(selected);
        model.setEntryCurrentRowIndex(parts[1], selected.length == 0 ? 0 : selected[0]);
        Out.add("entry " + parts[1] + " rows moved " + (up ? "up" : "down") + " to " + java.util.Arrays.toString(selected));
    }
}
