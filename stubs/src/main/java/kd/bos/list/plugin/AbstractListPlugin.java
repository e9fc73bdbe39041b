package kd.bos.list.plugin;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.list.ListView;

/** Stand-in for the form platform's list plug-in base: the list's events and its selected rows. */
public abstract class AbstractListPlugin extends AbstractFormPlugin {
    public void setFilter(SetFilterEvent e) {
    }

    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs e) {
    }

    public void beforePackageData(BeforePackageDataEvent e) {
    }

    public ListSelectedRowCollection getSelectedRows() {
        return ((ListView) getView()).getSelectedRows();
    }

    /** Before a row's form (or a new one) opens from the list. */
    public void beforeShowBill(kd.bos.list.events.BeforeShowBillFormEvent e) {
    }

    /** The user clicked a hyperlink of a list row. */
    public void billListHyperLinkClick(kd.bos.form.events.HyperLinkClickArgs args) {
    }
    public void afterQueryOfExport(kd.bos.form.events.AfterQueryOfExportEvent e) {
    }
}
