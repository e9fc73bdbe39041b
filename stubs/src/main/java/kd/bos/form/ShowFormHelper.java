package kd.bos.form;

import kd.bos.list.ListShowParameter;

/** Stand-in for the form platform's helper that builds the parameters of a list to show. */
public class ShowFormHelper {
    /** A selection list (`bos_listf7`) of the entity's rows, shown as a modal form. */
    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId(formId);
        parameter.setMultiSelect(isMultiSelect);
        parameter.setLookUp(true);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        return parameter;
    }
}
