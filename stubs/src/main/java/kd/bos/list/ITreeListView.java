package kd.bos.list;

import kd.bos.form.control.TreeView;

/** Stand-in for the form platform's view of a tree list: its list and its tree control. */
public interface ITreeListView {
    void refresh();

    TreeView getTreeView();
}
