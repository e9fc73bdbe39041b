package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.list.ITreeListModel;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.mvc.list.TreeListView;

/** Stand-in for the form platform's tree list plug-in base: the tree's events, its model and view. */
public abstract class AbstractTreeListPlugin extends AbstractListPlugin {
    public void initializeTree(EventObject e) {
    }

    public void initTreeToolbar(EventObject e) {
    }

    /** The children of the node the user opens. */
    public void refreshNode(RefreshNodeEvent e) {
    }

    /** The list's filter for the node the user chose. */
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
    }

    public ITreeListModel getTreeModel() {
        return ((TreeListView) getView()).getTreeModel();
    }

    public ITreeListView getTreeListView() {
        return (TreeListView) getView();
    }
}
