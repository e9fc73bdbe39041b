package kd.bos.form.field;

/** Stand-in for the form platform's multi-select base-data field edit. */
public class MulBasedataEdit extends BasedataEdit {
}
