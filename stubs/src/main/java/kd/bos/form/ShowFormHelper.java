package kd.bos.form;

import kd.bos.list.ListShowParameter;

/** Stand-in for the form platform's helper that builds the parameters of a form to show. */
public class ShowFormHelper {
    private ShowFormHelper() {
    }

    /** A selection list (F7) of the entity, shown as a modal. */
    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId(formId);
        parameter.setLookUp(true);
        parameter.setMultiSelect(isMultiSelect);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        return parameter;
    }

    /** The same, with the F7 style of the list (the stand-in shows every style the same way). */
    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect, int f7Style) {
        return createShowListForm(formId, isMultiSelect);
    }
}
