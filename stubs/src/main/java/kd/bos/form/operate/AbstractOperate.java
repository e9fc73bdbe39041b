/*
 * Holds an operation's key, view, option and selection; null option or selection becomes a fresh
 * one.
 */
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

    /** The operation's name: from the form metadata's "operationNames", else its key. */
    public kd.bos.dataentity.entity.LocaleString getOperateName() {
        // Names come from stub metadata; non-BaseView views use the key.
        com.alibaba.fastjson.JSONObject form = view instanceof kd.bos.mvc.base.BaseView
            ? kd.bos.stub.Meta.form(((kd.bos.mvc.base.BaseView) view).getMetaFormId()) : null;
        com.alibaba.fastjson.JSONObject names = form == null ? null : form.getJSONObject("operationNames");
        return new kd.bos.dataentity.entity.LocaleString(names != null && names.getString(operateKey) != null
            ? names.getString(operateKey) : operateKey);
    }
}
