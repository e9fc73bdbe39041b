package kd.bos.form.operate;

import kd.bos.form.IFormView;

/** Stand-in for the form platform's operation of a form, the source of the operation events. */
public class FormOperate extends AbstractOperate {
    private final String operateKey;
    private final IFormView view;

    public FormOperate(String operateKey, IFormView view) {
        this.operateKey = operateKey;
        this.view = view;
    }

    @Override
    public String getOperateKey() {
        return operateKey;
    }

    public IFormView getView() {
        return view;
    }

    /** The list rows the operation works on: the list's selected rows. */
    public kd.bos.entity.datamodel.ListSelectedRowCollection getListSelectedData() {
        return ((kd.bos.mvc.list.ListView) view).getSelectedRows();
    }
}
