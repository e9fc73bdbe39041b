package kd.bos.form.events;

/** Stand-in for the form platform's listener of hyperlink clicks in an entry grid. */
public interface HyperLinkClickListener {
    void hyperLinkClick(HyperLinkClickEvent e);
}
