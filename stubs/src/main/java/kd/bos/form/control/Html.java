package kd.bos.form.control;

import kd.bos.stub.Out;

/** Stand-in for the form platform's HTML control: the content it shows. */
public class Html extends Control {
    public void setConent(String content) {
        Out.add("html " + getKey() + ": " + content);
    }
}
