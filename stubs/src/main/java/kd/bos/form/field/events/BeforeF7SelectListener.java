package kd.bos.form.field.events;

/** Stand-in for the form platform's listener before a base-data field's selection list opens. */
public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent e);
}
