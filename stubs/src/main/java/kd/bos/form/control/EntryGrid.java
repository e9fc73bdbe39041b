package kd.bos.form.control;

import kd.bos.form.IClientViewProxy;

/** Stand-in for the form platform's entry grid: the rows the user selected in it. */
public class EntryGrid extends Control {
    public EntryState getEntryState() {
        return ((IClientViewProxy) getView().getService(IClientViewProxy.class)).getEntryState(getKey());
    }
}
