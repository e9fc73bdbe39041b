/*
 * Carries the list parameter, property and row with a growable filter list and cancel state.
 */
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/** Stand-in for the form platform's event before a selection list opens: its show parameter and filters. */
public class BeforeF7SelectEvent extends EventObject {
    private final ListShowParameter formShowParameter;
    private final IDataEntityProperty property;
    private final int row;
    private List<QFilter> customQFilters = new ArrayList<>();
    private boolean cancel;
    private String cancelMessage;

    public BeforeF7SelectEvent(Object source, ListShowParameter formShowParameter, IDataEntityProperty property, int row) {
        super(source);
        this.formShowParameter = formShowParameter;
        this.property = property;
        this.row = row;
    }

    public ListShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    public int getRow() {
        return row;
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    /**
     * Stores a copy, so the caller's list changing later has no effect.
     */
    public void setCustomQFilters(List<QFilter> customQFilters) {
        this.customQFilters = new ArrayList<>(customQFilters);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }

    public void addCustomQFilter(QFilter filter) {
        customQFilters.add(filter);
    }
}
