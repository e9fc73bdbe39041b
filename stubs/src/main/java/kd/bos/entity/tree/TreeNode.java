package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the form platform's tree node: an id, its parent's id, a text and child nodes; kept as JSON. */
public class TreeNode {
    private String parentid;
    private String id;
    private String text;
    private List<TreeNode> children;
    private boolean leaf;
    private boolean isOpened;
    private String longNumber;
    private String longText;

    public TreeNode() {
    }

    public TreeNode(String parentid, String id, String text) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** The child nodes; null while there are none. */
    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    public void addChild(TreeNode child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }

    public void addChildren(List<TreeNode> nodes) {
        for (TreeNode node : nodes) {
            addChild(node);
        }
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public boolean getIsOpened() {
        return isOpened;
    }

    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }

    public String getLongNumber() {
        return longNumber;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    public String getLongText() {
        return longText;
    }

    public void setLongText(String longText) {
        this.longText = longText;
    }

    /** This node or a node below it with that id, or null. */
    public TreeNode getTreeNode(String nodeId) {
        if (nodeId == null) {
            return null;
        }
        if (nodeId.equals(id)) {
            return this;
        }
        for (int i = 0; children != null && i < children.size(); i++) {
            TreeNode found = children.get(i).getTreeNode(nodeId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Removes the node of that id from below this node, at any depth. */
    public void deleteChildNode(String nodeId) {
        if (children == null) {
            return;
        }
        if (children.removeIf(child -> child.getId().equals(nodeId))) {
            return;
        }
        for (TreeNode child : children) {
            child.deleteChildNode(nodeId);
        }
    }

    /** The ids from this node down to the node of that id, both included; empty if it is not here. */
    public List<String> getChildPath(String nodeId) {
        List<String> path = new ArrayList<>();
        if (id != null && id.equals(nodeId)) {
            path.add(id);
            return path;
        }
        for (int i = 0; children != null && i < children.size(); i++) {
            List<String> below = children.get(i).getChildPath(nodeId);
            if (!below.isEmpty()) {
                path.add(id);
                path.addAll(below);
                return path;
            }
        }
        return path;
    }

    /** The node as the user sees it: its text and id, then its children in brackets. */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder(text + "#" + id);
        if (children != null && !children.isEmpty()) {
            s.append(children);
        }
        return s.toString();
    }

    public void addChild(int index, TreeNode child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(index, child);
    }
}
