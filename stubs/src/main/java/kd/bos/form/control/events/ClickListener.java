package kd.bos.form.control.events;

import java.util.EventObject;

/** Stand-in for the form platform's listener to a control's clicks. */
public interface ClickListener {
    default void beforeClick(BeforeClickEvent e) {
    }

    default void click(EventObject e) {
    }
}
