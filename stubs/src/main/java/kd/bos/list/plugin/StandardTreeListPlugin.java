package kd.bos.list.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.mvc.list.TreeListModel;
import kd.bos.mvc.list.TreeListView;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Meta;
import kd.bos.stub.Store;

/**
 * Stand-in for the form platform's standard tree list plug-in: the tree is the list entity's own rows
 * nested by "parent" (root "0", rows without a parent under it), read with the tree's filters and its
 * "order" query parameter; choosing a node lists the rows under it.
 */
public class StandardTreeListPlugin extends AbstractTreeListPlugin {
    /** Sets the tree's parameters (its filters) before the tree is built. */
    public void setCustomerParam() {
    }

    @Override
    public void initializeTree(EventObject e) {
        JSONObject form = Meta.form(((TreeListView) getView()).getMetaFormId());
        String text = form == null || form.getString("name") == null ? ((TreeListView) getView()).getEntityTypeId()
            : form.getString("name");
        getTreeModel().setRoot(new TreeNode("", "0", text));
    }

    @Override
    public void refreshNode(RefreshNodeEvent e) {
        TreeListModel model = (TreeListModel) getTreeModel();
        String nodeId = String.valueOf(e.getNodeId());
        List<TreeNode> children = new ArrayList<>();
        for (DynamicObject row : Store.select(((TreeListView) getView()).getEntityTypeId(),
            model.getTreeFilter().toArray(new QFilter[0]), (String) model.getQueryParas().get("order"))) {
            if (String.valueOf(row.getLong("parent.id")).equals(nodeId)) {
                children.add(new TreeNode(nodeId, String.valueOf(row.getPkValue()), row.getString("name")));
            }
        }
        TreeNode node = model.getRoot().getTreeNode(nodeId);
        if (node != null) {
            node.setChildren(new ArrayList<>(children));
        }
        e.setChildNodes(children);
    }

    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
        if (!getTreeModel().getRoot().getId().equals(String.valueOf(e.getNodeId()))) {
            e.addQFilter(new QFilter("parent", "=", Long.parseLong(String.valueOf(e.getNodeId()))));
        }
    }
}
