package kd.bos.form;

import kd.bos.form.control.EntryState;

/** Stand-in for the form platform's view of the page's client state: the entry grids' selections. */
public interface IClientViewProxy {
    EntryState getEntryState(String entryKey);
}
