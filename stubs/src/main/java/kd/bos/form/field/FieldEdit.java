package kd.bos.form.field;

import kd.bos.form.control.Control;
import kd.bos.stub.Out;

/** Stand-in for the form platform's field edit control. */
public class FieldEdit extends Control {
    public String getFieldKey() {
        return getKey();
    }

    public void setMustInput(boolean mustInput) {
        Out.add("must input " + mustInput + ": " + getKey());
    }
}
