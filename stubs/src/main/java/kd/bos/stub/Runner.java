package kd.bos.stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;

/**
 * Part of the form platform's stand-in: runs a run script. It fills the store, opens the form or list
 * with its plug-ins, replays the user's steps and prints what the user would see after each.
 */
public final class Runner {
    private static final java.util.Set<String> PROPERTIES = new java.util.HashSet<>();
    private final StringBuilder printed = new StringBuilder();
    private BaseView view;

    public static void main(String[] args) throws IOException {
        for (String file : args) {
            try {
                System.out.print(run(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)));
            } catch (IllegalStateException e) {
                System.out.print(e.getMessage());
                e.getCause().printStackTrace();
                System.exit(1);
            }
        }
    }

    /**
     * Runs one script and returns what it printed. An exception other than a plug-in's business exception
     * in a step ends the run: it is thrown with what was printed so far and the exception as its message.
     */
    public static String run(String script) {
        Runner runner = new Runner();
        try {
            runner.start(JSON.parseObject(script));
        } catch (RuntimeException e) {
            runner.flush();
            runner.print("! " + e);
            throw new IllegalStateException(runner.printed.toString(), e);
        }
        return runner.printed.toString();
    }

    private void print(String line) {
        printed.append(line).append('\n');
    }

    private void flush() {
        for (String line : Out.take()) {
            print("  " + line);
        }
    }

    private void start(JSONObject script) {
        Store.clear();
        Meta.reset();
        BaseView.resetPageIds();
        Out.take();
        JSONObject context = script.getJSONObject("context");
        if (context != null) {
            RequestContext.set(context.getLongValue("userId"), context.getString("userName"),
                context.getLongValue("orgId"));
            if (context.containsKey("permOrgs")) {
                RequestContext.get().setPermOrgs(context.getJSONArray("permOrgs").toJavaList(Long.class));
            }
        } else {
            RequestContext.set(1L, "admin", 100L);
        }
        setProperties(context == null ? null : context.getJSONObject("properties"));
        JSONObject forms = script.getJSONObject("forms");
        if (forms != null) {
            for (String id : forms.keySet()) {
                Meta.register(id, forms.getJSONObject(id));
            }
        }
        Store.load(script.getJSONObject("data"));
        boolean list = script.containsKey("list");
        FormShowParameter parameter = list ? new ListShowParameter() : new BillShowParameter();
        if (list) {
            parameter.setFormId(script.containsKey("listForm") ? script.getString("listForm") : "bos_list");
            ((ListShowParameter) parameter).setBillFormId(script.getString("list"));
            ((ListShowParameter) parameter).setLookUp("bos_listf7".equals(parameter.getFormId()));
        } else {
            parameter.setFormId(script.getString("form"));
        }
        parameter.setStatus(OperationStatus.valueOf(script.getString("status") == null ? "ADDNEW" : script.getString("status")));
        if (!list) {
            ((BillShowParameter) parameter).setPkId(script.get("pk"));
        }
        JSONObject params = script.getJSONObject("params");
        if (params != null) {
            params.forEach(parameter::setCustomParam);
        }
        BaseView parent = null;
        if (script.containsKey("parentList")) {
            ListShowParameter parentParameter = new ListShowParameter();
            parentParameter.setFormId("bos_list");
            parentParameter.setBillFormId(script.getString("parentList"));
            parent = new ListView();
            print("> open parent list " + script.getString("parentList"));
            parent.open(parentParameter);
            parameter.setParentPageId(parent.getPageId());
            flush();
        }
        view = list ? (kd.bos.mvc.list.TreeListView.isTreeList(script.getString("list")) ? new kd.bos.mvc.list.TreeListView()
            : new ListView()) : new BillView();
        view.setParentView(parent);
        print("> open " + (list ? "list " + script.getString("list") : "form " + parameter.getFormId() + " "
            + parameter.getStatus()));
        boolean opened = view.open(parameter);
        view.openPending();
        flush();
        if (opened) {
            JSONArray steps = script.getJSONArray("steps");
            for (int i = 0; steps != null && i < steps.size(); i++) {
                JSONObject step = steps.getJSONObject(i);
                print("> " + step.toJSONString());
                try {
                    step(step);
                } catch (kd.bos.exception.KDBizException e) {
                    // the platform shows a plug-in's business exception to the user; the page stays open
                    view.showErrorNotification(e.getMessage());
                }
                view.openPending();
                flush();
            }
            if (list) {
                print("= rows");
                for (DynamicObject row : ((ListView) view).getRows()) {
                    print("  " + json(row).toJSONString());
                }
            } else {
                print("= data " + json(view.getModel().getDataEntity()).toJSONString());
            }
            // the stored rows of the entities the script asks to see
            JSONArray stored = script.getJSONArray("stored");
            for (int i = 0; stored != null && i < stored.size(); i++) {
                print("= stored " + stored.getString(i));
                for (DynamicObject row : Store.select(stored.getString(i), null, null)) {
                    print("  " + json(row).toJSONString());
                }
            }
        }
    }

    /** The management console's settings (system properties) a script gives; those of the run before are dropped. */
    private static void setProperties(JSONObject properties) {
        PROPERTIES.forEach(System::clearProperty);
        PROPERTIES.clear();
        if (properties != null) {
            properties.forEach((k, v) -> {
                System.setProperty(k, String.valueOf(v));
                PROPERTIES.add(k);
            });
        }
    }

    private void step(JSONObject step) {
        if (!step.containsKey("in") && step.containsKey("row") && (step.containsKey("set") || step.containsKey("f7"))) {
            focus(step.containsKey("set") ? step.getString("set") : step.getString("f7"), step.getIntValue("row"));
        }
        if (step.containsKey("in")) {
            BaseView main = view;
            view = main.child(step.getString("in"));
            if (view == null) {
                view = main;
                throw new IllegalStateException("no page open in " + step.getString("in"));
            }
            JSONObject rest = new JSONObject(step);
            rest.remove("in");
            try {
                step(rest);
            } finally {
                view = main;
            }
        } else if (step.containsKey("set")) {
            view.getModel().setValue(step.getString("set"), step.get("value"), step.containsKey("row") ? step.getIntValue("row") : -1);
        } else if (step.containsKey("click")) {
            // beforeClick and click go to the plug-ins that registered the control
            kd.bos.form.control.Control control = view.getControl(step.getString("click"));
            List<kd.bos.form.control.events.ClickListener> listeners = new java.util.ArrayList<>(control.getClickListeners());
            BeforeClickEvent before = new BeforeClickEvent(control);
            listeners.forEach(p -> p.beforeClick(before));
            if (before.isCancel()) {
                Out.add("cancelled: click " + step.getString("click"));
                return;
            }
            listeners.forEach(p -> p.click(new EventObject(control)));
        } else if (step.containsKey("item")) {
            item(step.getString("item"));
        } else if (step.containsKey("op")) {
            view.invokeOperation(step.getString("op"));
        } else if (step.containsKey("f7")) {
            BasedataEdit edit = view.getControl(step.getString("f7"));
            int row = step.containsKey("row") ? step.getIntValue("row") : -1;
            if (edit.openF7(row) && step.containsKey("pick")) {
                edit.select(step.getJSONArray("pick"), row);
            }
        } else if (step.containsKey("select")) {
            ((ListView) view).select(step.getJSONArray("select"));
        } else if (step.containsKey("rows")) {
            if (!step.getJSONArray("rows").isEmpty()) {
                view.getModel().setEntryCurrentRowIndex(step.getString("entry"), step.getJSONArray("rows").getIntValue(0));
            }
            Object grid = view.getControl(step.getString("entry"));
            if (grid instanceof kd.bos.form.control.EntryGrid) {
                ((kd.bos.form.control.EntryGrid) grid).setSelectRows(step.getJSONArray("rows").toJavaList(Integer.class)
                    .stream().mapToInt(Integer::intValue).toArray());
            }
        } else if (step.containsKey("close")) {
            String actionId = step.getString("close");
            for (FormShowParameter shown : view.getShownForms()) {
                if (shown.getCloseCallBack() != null && actionId.equals(shown.getCloseCallBack().getActionId())) {
                    Object returnData = step.get("returnData");
                    if (shown instanceof ListShowParameter && returnData instanceof JSONArray) {
                        returnData = selectedRows(((ListShowParameter) shown).getBillFormId(), (JSONArray) returnData);
                    }
                    ((AbstractFormPlugin) shown.getCloseCallBack().getPlugin()).closedCallBack(
                        new ClosedCallBackEvent(view, actionId, returnData));
                    return;
                }
            }
            throw new IllegalStateException("no form shown with close callback " + actionId);
        } else if (step.containsKey("confirm")) {
            ConfirmCallBackListener listener = view.getConfirms().get(step.getString("confirm"));
            if (listener == null) {
                throw new IllegalStateException("no confirm shown with callback " + step.getString("confirm"));
            }
            MessageBoxClosedEvent closed = new MessageBoxClosedEvent(view, listener.getCallBackId(),
                MessageBoxResult.valueOf(step.getString("result")));
            if (listener.getPlugin() == null) {
                view.fire(p -> p.confirmCallBack(closed));
            } else {
                ((AbstractFormPlugin) listener.getPlugin()).confirmCallBack(closed);
            }
        } else if (step.containsKey("show")) {
            Object v = view.getModel().getValue(step.getString("show"));
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    Out.add(step.getString("show") + ": " + json(row).toJSONString());
                }
            } else {
                Out.add(step.getString("show") + " = " + kd.bos.entity.datamodel.AbstractFormDataModel.show(v));
            }
        } else if (step.containsKey("custom")) {
            kd.bos.form.control.Control control = view.getControl(step.getString("custom"));
            control.receiveEvent(step.getString("event"), step.getString("args"));
            kd.bos.form.events.CustomEventArgs e = new kd.bos.form.events.CustomEventArgs(control,
                step.getString("custom"), step.getString("event"), step.getString("args"));
            view.fire(p -> p.customEvent(e));
        } else if (step.containsKey("node") && view instanceof kd.bos.mvc.list.TreeListView) {
            ((kd.bos.mvc.list.TreeListView) view).clickNode(step.getString("node"));
        } else if (step.containsKey("node")) {
            ((kd.bos.form.control.TreeView) view.getControl(step.getString("tree"))).clickNode(step.getString("node"));
        } else if (step.containsKey("check")) {
            ((kd.bos.form.control.TreeView) view.getControl(step.getString("tree"))).checkNodes(
                step.getJSONArray("check").toJavaList(String.class));
        } else if (step.containsKey("search")) {
            ((kd.bos.form.control.Search) view.getControl(step.getString("search"))).enter(step.getString("text"));
        } else if (step.containsKey("closeForm")) {
            BeforeClosedEvent e = new BeforeClosedEvent(view);
            view.fire(p -> p.beforeClosed(e));
            java.util.List<String> changed = view.getModel() instanceof kd.bos.entity.datamodel.AbstractFormDataModel
                ? ((kd.bos.entity.datamodel.AbstractFormDataModel) view.getModel()).getChangedFields() : null;
            if (!e.isCancel() && changed != null && !changed.isEmpty()) {
                Out.add("unsaved changes prompted: " + String.join(", ", changed));
            }
            Out.add(e.isCancel() ? "cancelled: close" : "form closed: " + view.getFormShowParameter().getFormId());
        } else if (step.containsKey("hyperlink")) {
            if (step.containsKey("entry")) {
                // a hyperlink cell of an entry grid
                ((kd.bos.form.control.EntryGrid) view.getControl(step.getString("entry")))
                    .hyperLinkClick(step.getString("hyperlink"), step.getIntValue("row"));
            } else {
                ((ListView) view).hyperLinkClick(step.getString("hyperlink"), step.getIntValue("row"));
            }
        } else if (step.containsKey("export")) {
            for (DynamicObject row : ((ListView) view).export()) {
                Out.add("exported " + json(row).toJSONString());
            }
        } else if (step.containsKey("import")) {
            view.importData(step.getJSONArray("import"));
        } else if (step.containsKey("newRow")) {
            int row = view.getModel().createNewEntryRow(step.getString("newRow"));
            Out.add("entry row added: " + step.getString("newRow") + "[" + row + "]");
        } else {
            throw new IllegalArgumentException("unknown step: " + step);
        }
    }

    /** Typing into or opening a field of an entry row makes that row the entry's focus row, as on the page. */
    private void focus(String field, int row) {
        for (kd.bos.dataentity.metadata.IDataEntityProperty p : view.getModel().getDataEntityType().getProperties()) {
            kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType itemType =
                ((kd.bos.dataentity.metadata.dynamicobject.DynamicProperty) p).getItemType();
            if (itemType != null && itemType.getProperties().containsKey(field)) {
                view.getModel().setEntryCurrentRowIndex(p.getName(), row);
            }
        }
    }

    private void item(String itemKey) {
        JSONObject form = Meta.form(view.getMetaFormId());
        JSONObject operations = form == null ? null : form.getJSONObject("operations");
        String operation = operations == null ? null : operations.getString(itemKey);
        BeforeItemClickEvent before = new BeforeItemClickEvent(view, itemKey, operation);
        view.fire(p -> p.beforeItemClick(before));
        if (before.isCancel()) {
            Out.add("cancelled: item " + itemKey);
            return;
        }
        ItemClickEvent click = new ItemClickEvent(view, itemKey, operation);
        view.fire(p -> p.itemClick(click));
        if (operation != null) {
            view.invokeOperation(operation);
        }
    }

    /** The rows a selection list returns: the picked ids with their rows' names. */
    public static kd.bos.entity.datamodel.ListSelectedRowCollection selectedRows(String entity, List<Object> ids) {
        kd.bos.entity.datamodel.ListSelectedRowCollection rows = new kd.bos.entity.datamodel.ListSelectedRowCollection();
        for (Object id : ids) {
            kd.bos.entity.datamodel.ListSelectedRow row = new kd.bos.entity.datamodel.ListSelectedRow(
                id instanceof Number ? (Object) Conv.toLong(id) : id);
            DynamicObject stored = entity == null ? null : Store.find(entity, id);
            row.setName(stored == null ? null : stored.getString("name"));
            rows.add(row);
        }
        return rows;
    }

    /** A data row as printed, keys sorted: referenced rows as id and name, entries as arrays. */
    private static JSONObject json(DynamicObject row) {
        JSONObject out = new JSONObject(new java.util.TreeMap<>());
        for (Map.Entry<String, Object> e : row.values().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                JSONArray rows = new JSONArray();
                for (DynamicObject r : (List<DynamicObject>) v) {
                    rows.add(json(r));
                }
                out.put(e.getKey(), rows);
            } else if (v instanceof DynamicObject || v instanceof java.util.Date || v instanceof kd.bos.dataentity.entity.ILocaleString) {
                out.put(e.getKey(), kd.bos.entity.datamodel.AbstractFormDataModel.show(v));
            } else {
                out.put(e.getKey(), v);
            }
        }
        return out;
    }
}
