package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

/** Stand-in for the form platform's operation of a form, the source of the operation events. */
public class FormOperate extends AbstractOperate {
    public FormOperate(String operateKey, IFormView view, OperateOption option, ListSelectedRowCollection selected) {
        super(operateKey, view, option, selected);
    }
}
