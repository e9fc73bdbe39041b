package kd.bos.form;

import kd.bos.list.ListShowParameter;

/** Stand-in for the form platform's helper that builds the parameters of forms to show. */
public class ShowFormHelper {
    /** A selection list (F7) of an entity, shown modal. */
    public static ListShowParameter createShowListForm(String entityNumber, boolean isMultiSelect, int f7Style) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId(entityNumber);
        parameter.setMultiSelect(isMultiSelect);
        parameter.setLookUp(true);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        return parameter;
    }
}
