package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Meta;
import kd.bos.stub.Out;

/**
 * Stand-in for the form platform's tree list view: a list with a tree beside it. The tree plug-ins build
 * the tree; the node the user chooses filters the list.
 */
public class TreeListView extends ListView implements ITreeListView {
    private final TreeListModel treeModel = new TreeListModel();
    private TreeView treeView;

    /** Whether the list form's plug-ins are tree list plug-ins. */
    public static boolean isTreeList(String formId) {
        JSONObject form = Meta.form(formId);
        if (form == null || form.getJSONArray("listPlugins") == null) {
            return false;
        }
        for (String cls : form.getJSONArray("listPlugins").toJavaList(String.class)) {
            try {
                if (AbstractTreeListPlugin.class.isAssignableFrom(Class.forName(cls))) {
                    return true;
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("no plug-in " + cls, e);
            }
        }
        return false;
    }

    public TreeListModel getTreeModel() {
        return treeModel;
    }

    @Override
    public TreeView getTreeView() {
        if (treeView == null) {
            treeView = new TreeView();
            treeView.bind("treeview", this);
        }
        return treeView;
    }

    /** The tree plug-ins set the tree's parameters and build its root; a root without children gets them. */
    @Override
    protected void initTree() {
        EventObject e = new EventObject(this);
        fire(p -> {
            if (p instanceof StandardTreeListPlugin) {
                ((StandardTreeListPlugin) p).setCustomerParam();
            }
        });
        fire(p -> ((AbstractTreeListPlugin) p).initializeTree(e));
        fire(p -> ((AbstractTreeListPlugin) p).initTreeToolbar(e));
        Out.add("tree: " + treeModel.getRoot());
        if (treeModel.getCurrentNodeId() == null) {
            treeModel.setCurrentNodeId(treeModel.getRoot().getId());
        }
        if (treeModel.getRoot().getChildren() == null || treeModel.getRoot().getChildren().isEmpty()) {
            refreshNode(treeModel.getRoot().getId());
        }
    }

    /** The user opens a node: the plug-ins give its children. */
    public void refreshNode(String nodeId) {
        RefreshNodeEvent e = new RefreshNodeEvent(this, nodeId);
        fire(p -> ((AbstractTreeListPlugin) p).refreshNode(e));
        Out.add("tree children of " + nodeId + ": " + e.getChildNodes());
    }

    /** The user clicks a node: it opens, and the list shows the rows of that node. */
    public void clickNode(String nodeId) {
        treeModel.setCurrentNodeId(nodeId);
        refreshNode(nodeId);
        refresh();
    }

    /** The list's filters and those the plug-ins build for the chosen node. */
    @Override
    protected List<QFilter> listFilters() {
        BuildTreeListFilterEvent e = new BuildTreeListFilterEvent(this, treeModel.getCurrentNodeId());
        fire(p -> ((AbstractTreeListPlugin) p).buildTreeListFilter(e));
        List<QFilter> all = new ArrayList<>(super.listFilters());
        all.addAll(e.getQFilters());
        return all;
    }

    @Override
    public void refresh() {
        super.refresh();
        Out.add("list of node " + treeModel.getCurrentNodeId() + ": "
            + getRows().stream().map(r -> String.valueOf(r.getPkValue())).collect(Collectors.joining(", ", "[", "]")));
    }

    /** A new row opened from a tree node (not the root) gets that node as its parent (custom parameter "parent"). */
    @Override
    protected void prepareBill(BillShowParameter show) {
        Object nodeId = treeModel.getCurrentNodeId();
        if (show.getPkId() == null && nodeId != null && !nodeId.equals(treeModel.getRoot().getId())) {
            show.setCustomParam("parent", Long.valueOf(String.valueOf(nodeId)));
        }
    }
}
