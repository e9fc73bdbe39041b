package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

/** Stand-in for the form platform's operation: its key, options, view and (on a list) the selected rows. */
public abstract class AbstractOperate {
    private final String operateKey;
    private final IFormView view;
    private final OperateOption option;
    private final ListSelectedRowCollection listSelectedData;

    protected AbstractOperate(String operateKey, IFormView view, OperateOption option, ListSelectedRowCollection selected) {
        this.operateKey = operateKey;
        this.view = view;
        this.option = option == null ? OperateOption.create() : option;
        this.listSelectedData = selected == null ? new ListSelectedRowCollection() : selected;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public IFormView getView() {
        return view;
    }

    public OperateOption getOption() {
        return option;
    }

    public ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }
}
