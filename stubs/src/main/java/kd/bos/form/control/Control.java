package kd.bos.form.control;

import kd.bos.form.IFormView;

/** Stand-in for the form platform's control of a form, made by the view from the form metadata. */
public class Control {
    private String key;
    private IFormView view;

    /** Called by the view that makes the control. */
    public void bind(String key, IFormView view) {
        this.key = key;
        this.view = view;
    }

    public String getKey() {
        return key;
    }

    public IFormView getView() {
        return view;
    }

    /** Data the page sends to the control itself (a custom event); plain controls ignore it. */
    public void receiveEvent(String eventName, String args) {
    }

    /** Shows the control's state on the page again (the view's updateView of its key); most show nothing new. */
    public void updateView() {
    }
}
