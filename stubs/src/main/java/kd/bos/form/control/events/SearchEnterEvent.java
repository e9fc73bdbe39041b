package kd.bos.form.control.events;

import java.util.EventObject;

/** Stand-in for the form platform's event of a search box the user entered text in; its source is the box. */
public class SearchEnterEvent extends EventObject {
    private final String text;

    public SearchEnterEvent(Object source, String text) {
        super(source);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
