package kd.bos.form.field;

import java.util.List;

import kd.bos.stub.Out;

/** Stand-in for the form platform's combo field edit: the items the user may pick. */
public class ComboEdit extends FieldEdit {
    public void setComboItems(List<ComboItem> items) {
        Out.add("combo items " + getKey() + ": " + items);
    }
}
