package kd.bos.form.field;

import kd.bos.stub.Out;

/** Stand-in for the form platform's date field edit. */
public class DateEdit extends FieldEdit {
    /** Enables or disables the field (in an entry row, or -1). */
    public void setEnable(String key, boolean enable, int row) {
        Out.add("enable " + enable + (row >= 0 ? " [" + row + "]" : "") + ": " + getKey());
    }
}
