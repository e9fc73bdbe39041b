package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.stub.Out;

/** Stand-in for the form platform's tree control: its nodes, the nodes the user checks, clicks and the focus. */
public class TreeView extends Control {
    private final List<TreeNode> nodes = new ArrayList<>();
    private final TreeState treeState = new TreeState();
    private final List<TreeNodeClickListener> clickListeners = new ArrayList<>();
    private final List<TreeNodeCheckListener> checkListeners = new ArrayList<>();

    /** What the user has done on the tree: the checked nodes. */
    public class TreeState {
        private final List<String> checkedNodeIds = new ArrayList<>();

        public List<String> getCheckedNodeIds() {
            return new ArrayList<>(checkedNodeIds);
        }

        /** The checked nodes as the page sends them: id, text and parent id. */
        public List<Map<String, Object>> getSelectedNodes() {
            List<Map<String, Object>> selected = new ArrayList<>();
            for (String nodeId : checkedNodeIds) {
                TreeNode node = findNode(nodeId);
                Map<String, Object> map = new LinkedHashMap<>();
                map.put("id", nodeId);
                map.put("text", node == null ? null : node.getText());
                map.put("parentid", node == null ? null : node.getParentid());
                selected.add(map);
            }
            return selected;
        }
    }

    public TreeState getTreeState() {
        return treeState;
    }

    public List<TreeNode> getNodes() {
        return nodes;
    }

    /** The node of that id among the tree's nodes, or null. */
    public TreeNode findNode(String nodeId) {
        for (TreeNode node : nodes) {
            TreeNode found = node.getTreeNode(nodeId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public void addNode(TreeNode node) {
        nodes.add(node);
    }

    public void deleteAllNodes() {
        nodes.clear();
        treeState.checkedNodeIds.clear();
    }

    /**
     * Does nothing in this stub, unlike the platform's tree, which expands that node on the page.
     */
    public void expand(String nodeId) {
    }

    public void setMulti(boolean multi) {
        Out.add("tree " + getKey() + " multi: " + multi);
    }

    public void focusNode(TreeNode node) {
        Out.add("tree " + getKey() + " focus: " + (node == null ? null : node.getText() + "#" + node.getId()));
    }

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        clickListeners.add(listener);
    }

    public void addTreeNodeCheckListener(TreeNodeCheckListener listener) {
        checkListeners.add(listener);
    }

    /** The user clicks a node. */
    public void clickNode(String nodeId) {
        TreeNodeEvent e = new TreeNodeEvent(this, getNodeParentId(nodeId), nodeId);
        for (TreeNodeClickListener listener : clickListeners) {
            listener.treeNodeClick(e);
        }
    }

    /** The user checks these nodes (the tree's checked set afterwards). */
    public void checkNodes(List<String> nodeIds) {
        treeState.checkedNodeIds.clear();
        treeState.checkedNodeIds.addAll(nodeIds);
        for (TreeNodeCheckListener listener : checkListeners) {
            listener.treeNodeCheck(new TreeNodeCheckEvent(this, nodeIds.isEmpty() ? null : nodeIds.get(nodeIds.size() - 1)));
        }
    }

    private Object getNodeParentId(String nodeId) {
        TreeNode node = findNode(nodeId);
        return node == null ? null : node.getParentid();
    }

    /** Shows the nodes as they are now. */
    @Override
    public void updateView() {
        Out.add("tree " + getKey() + ": " + nodes);
    }
}
