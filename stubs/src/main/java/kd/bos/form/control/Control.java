package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;

/** Stand-in for the form platform's control of a form, made by the view from the form metadata. */
public class Control {
    private String key;
    private IFormView view;
    private final List<ClickListener> clickListeners = new ArrayList<>();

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

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    /** Who hears the control's clicks. */
    public List<ClickListener> getClickListeners() {
        return clickListeners;
    }

    /** Data the page sends to the control itself (a custom event); plain controls ignore it. */
    public void receiveEvent(String eventName, String args) {
    }

    /** Shows the control's state on the page again (the view's updateView of its key); most show nothing new. */
    public void updateView() {
    }
}
