/*
 * Opens the list by firing the list plug-ins' events in a fixed order (open, tree, setFilter,
 * beforeCreateListDataProvider, beforePackageData) and keeps every row in memory. Delete, enable
 * and disable act directly on the in-memory Store.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.stub.Out;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.base.BaseView;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Conv;
import kd.bos.stub.Meta;
import kd.bos.stub.Store;

/** Stand-in for the form platform's list view: the entity's rows through the list plug-ins' filters. */
public class ListView extends BaseView {
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private final List<QFilter> filters = new ArrayList<>();
    private String orderBy;
    private ListDataProvider provider;
    private DynamicObjectCollection rows = new DynamicObjectCollection();

    @Override
    public boolean open(FormShowParameter parameter) {
        this.parameter = parameter;
        createPlugins("bos_moblist".equals(parameter.getFormId()) ? "mobListPlugins" : "listPlugins");
        if (!openPlugins()) {
            return false;
        }
        initTree();
        SetFilterEvent filterEvent = new SetFilterEvent(this);
        fire(p -> ((AbstractListPlugin) p).setFilter(filterEvent));
        filters.addAll(filterEvent.getQFilters());
        orderBy = filterEvent.getOrderBy();
        BeforeCreateListDataProviderArgs providerArgs = new BeforeCreateListDataProviderArgs(this);
        fire(p -> ((AbstractListPlugin) p).beforeCreateListDataProvider(providerArgs));
        provider = providerArgs.getListDataProvider() == null ? new ListDataProvider() : providerArgs.getListDataProvider();
        refresh();
        bind();
        return true;
    }

    /** Reads the rows again and lets the plug-ins see them before they are shown. */
    public void refresh() {
        provider.setQuery(getEntityTypeId(), listFilters(), orderBy);
        // All rows are read as one page, from 0 to Integer.MAX_VALUE, rather than page by page.
        rows = provider.getData(0, Integer.MAX_VALUE);
        BeforePackageDataEvent e = new BeforePackageDataEvent(this, rows);
        fire(p -> ((AbstractListPlugin) p).beforePackageData(e));
    }

    /** A tree list builds its tree here, before the list's filter is set. */
    protected void initTree() {
    }

    /** The filters the list's rows are read with. */
    protected List<QFilter> listFilters() {
        return filters;
    }

    /** Opens the entity's form for a row (null for a new one) unless a list plug-in's beforeShowBill cancels. */
    public void showBill(Object pk, OperationStatus status, boolean copy) {
        BillShowParameter show = new BillShowParameter();
        show.setFormId(getEntityTypeId());
        show.setStatus(status);
        show.setPkId(pk == null ? null : Conv.toLong(pk));
        if (copy) {
            show.setCustomParam("iscopy", Boolean.TRUE);
        }
        prepareBill(show);
        BeforeShowBillFormEvent e = new BeforeShowBillFormEvent(this, show);
        fire(p -> ((AbstractListPlugin) p).beforeShowBill(e));
        if (e.isCancel()) {
            Out.add("cancelled: show bill" + (pk == null ? "" : " " + pk));
            return;
        }
        showForm(show);
    }

    /** Sets what the list hands to a form it opens. */
    protected void prepareBill(BillShowParameter show) {
    }

    @Override
    public String getMetaFormId() {
        return ((ListShowParameter) parameter).getBillFormId();
    }

    public String getEntityTypeId() {
        return Meta.entityOf(getMetaFormId());
    }

    public DynamicObjectCollection getRows() {
        return rows;
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    /** The rows the user selects, by id. */
    public void select(List<Object> ids) {
        selectedRows.clear();
        for (Object id : ids) {
            selectedRows.add(new ListSelectedRow(id));
        }
    }

    @Override
    protected ListSelectedRowCollection selectedForOperation() {
        return selectedRows;
    }

    @Override
    protected OperationResult runOperation(String operateKey) {
        OperationResult result = new OperationResult();
        switch (operateKey) {
            case "delete":
            case "enable":
            case "disable":
                for (ListSelectedRow row : selectedRows) {
                    // Rows are read from and written to the in-memory Store; a selected id not
                    // found there is skipped with no message and no failure.
                    DynamicObject stored = Store.find(getEntityTypeId(), row.getPrimaryKeyValue());
                    if (stored == null) {
                        continue;
                    }
                    String referrer = "delete".equals(operateKey) ? Store.referrer(getEntityTypeId(), row.getPrimaryKeyValue(),
                        currentOperate.getOption().getVariableValue("ignorerefentityids")) : null;
                    if (referrer != null) {
                        result.setMessage((result.getMessage() == null ? "" : result.getMessage() + " ") + "#"
                            + row.getPrimaryKeyValue() + " is referenced by " + referrer);
                        continue;
                    }
                    if ("delete".equals(operateKey)) {
                        Store.delete(getEntityTypeId(), row.getPrimaryKeyValue());
                    } else {
                        // Enable and disable only set the stored row's "enable" field to "1" or
                        // "0".
                        stored.set("enable", "enable".equals(operateKey) ? "1" : "0");
                    }
                    result.getSuccessPkIds().add(Conv.toLong(row.getPrimaryKeyValue()));
                }
                refresh();
                break;
            case "refresh":
                refresh();
                break;
            case "new":
                showBill(null, OperationStatus.ADDNEW, false);
                break;
            case "copy":
            case "modify":
                if (!selectedRows.isEmpty()) {
                    showBill(selectedRows.get(0).getPrimaryKeyValue(), "copy".equals(operateKey) ? OperationStatus.ADDNEW
                        : OperationStatus.EDIT, "copy".equals(operateKey));
                }
                break;
            default:
                break;
        }
        return result;
    }

    /** The list's model: the entity whose rows it shows. */
    public kd.bos.entity.datamodel.IListModel getListModel() {
        return this::getEntityTypeId;
    }

    public ListSelectedRowCollection getAllRowCollection() {
        ListSelectedRowCollection all = new ListSelectedRowCollection();
        for (DynamicObject row : rows) {
            all.add(new ListSelectedRow(row.getPkValue()));
        }
        return all;
    }

    /** A list form's bill list is "billlistap". */
    @Override
    protected String controlClass(String key) {
        return "billlistap".equals(key) ? "BillList" : super.controlClass(key);
    }

    /**
     * The user clicks a hyperlink cell of a shown row: the plug-ins hear billListHyperLinkClick, and
     * unless one cancels, the row's bill opens.
     */
    public void hyperLinkClick(String fieldName, int rowIndex) {
        ListSelectedRow row = new ListSelectedRow(rows.get(rowIndex).getPkValue());
        kd.bos.form.events.HyperLinkClickArgs args = new kd.bos.form.events.HyperLinkClickArgs(
            new kd.bos.form.events.BillListHyperLinkClickEvent(this, fieldName, rowIndex, row));
        fire(p -> ((AbstractListPlugin) p).billListHyperLinkClick(args));
        if (args.isCancel()) {
            kd.bos.stub.Out.add("cancelled: hyperlink " + fieldName);
            return;
        }
        showBill(row.getPrimaryKeyValue(), OperationStatus.EDIT, false);
    }

    /** Exports the list: its rows read again, handed to afterQueryOfExport, and returned as written. */
    public DynamicObject[] export() {
        DynamicObject[] values = provider.getData(0, Integer.MAX_VALUE).toArray(new DynamicObject[0]);
        kd.bos.form.events.AfterQueryOfExportEvent e = new kd.bos.form.events.AfterQueryOfExportEvent(this, values);
        fire(p -> ((AbstractListPlugin) p).afterQueryOfExport(e));
        return values;
    }
}
