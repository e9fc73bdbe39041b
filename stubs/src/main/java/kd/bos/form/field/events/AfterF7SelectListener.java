package kd.bos.form.field.events;

/** Stand-in for the form platform's listener after rows were picked in a selection list. */
public interface AfterF7SelectListener {
    void afterF7Select(AfterF7SelectEvent e);
}
