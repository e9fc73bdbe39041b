package kd.bos.list;

import kd.bos.form.FormShowParameter;

/** Stand-in for the form platform's parameters of a list to show: the list form and the entity's form. */
public class ListShowParameter extends FormShowParameter {
    private String billFormId;

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }
}
