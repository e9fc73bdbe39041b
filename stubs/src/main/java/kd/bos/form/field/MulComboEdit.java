package kd.bos.form.field;

/** Stand-in for the form platform's multi-select combo field edit. */
public class MulComboEdit extends ComboEdit {
}
