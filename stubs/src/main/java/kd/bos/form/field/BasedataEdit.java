package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.stub.Out;

/**
 * Stand-in for the form platform's base-data field edit: opening its selection list (F7) tells the
 * before-listeners, and the rows the user picks set the value and tell the after-listeners.
 */
public class BasedataEdit extends FieldEdit {
    private final List<BeforeF7SelectListener> beforeListeners = new ArrayList<>();
    private final List<AfterF7SelectListener> afterListeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        beforeListeners.add(listener);
    }

    public void addAfterF7SelectListener(AfterF7SelectListener listener) {
        afterListeners.add(listener);
    }

    /** Opens the selection list, as a click on the field's button does. */
    public void click() {
        openF7(-1);
    }

    /** Opens the selection list of the field (in an entry row, or -1) and prints what it shows; false if cancelled. */
    public boolean openF7(int row) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setLookUp(true);
        DynamicProperty prop = (DynamicProperty) getView().getModel().getProperty(getKey());
        parameter.setBillFormId(prop == null ? null : prop.getRefEntity());
        lastParameter = parameter;
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(this, parameter, prop, row);
        for (BeforeF7SelectListener listener : beforeListeners) {
            listener.beforeF7Select(e);
        }
        if (e.isCancel()) {
            Out.add("cancelled: f7 " + getKey() + (e.getCancelMessage() == null ? "" : " " + e.getCancelMessage()));
            return false;
        }
        Out.add("f7 " + getKey() + ": " + parameter.getBillFormId() + " filters=" + e.getCustomQFilters()
            + " list filters=" + parameter.getListFilterParameter()
            + (parameter.getTreeFilterParameter().getQFilters().isEmpty() ? "" : " tree filters=" + parameter.getTreeFilterParameter())
            + " params=" + parameter.getCustomParams()
            + (parameter.isMultiSelect() ? "" : " single"));
        return true;
    }

    /** The user picks rows by id: the field gets the first (one row per id for a multi-select field). */
    public void select(List<Object> ids, int row) {
        ListSelectedRowCollection rows = kd.bos.stub.Runner.selectedRows(lastParameter.getBillFormId(), ids);
        if (lastParameter.getCloseCallBack() != null) {
            // a plug-in that set its own close callback takes the picked rows itself
            ((kd.bos.form.plugin.AbstractFormPlugin) lastParameter.getCloseCallBack().getPlugin()).closedCallBack(
                new kd.bos.form.events.ClosedCallBackEvent(getView(), lastParameter.getCloseCallBack().getActionId(), rows));
            return;
        }
        if (!ids.isEmpty()) {
            getView().getModel().setValue(getKey(), ids.get(0), row);
        }
        AfterF7SelectEvent e = new AfterF7SelectEvent(this, rows);
        for (AfterF7SelectListener listener : afterListeners) {
            listener.afterF7Select(e);
        }
    }

    private ListShowParameter lastParameter;
}
