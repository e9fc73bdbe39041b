package kd.bos.form.control.events;

/** Stand-in for the form platform's listener of search boxes. */
public interface SearchEnterListener {
    void search(SearchEnterEvent e);
}
