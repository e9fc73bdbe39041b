package kd.bos.form.control;

import kd.bos.stub.Out;

/** Stand-in for the form platform's label control: the text it shows. */
public class Label extends Control {
    public void setText(String text) {
        Out.add("text " + getKey() + " = " + text);
    }
}
