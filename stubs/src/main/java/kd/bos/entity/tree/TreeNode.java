package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the form platform's tree node: id, parent id, text and child nodes (null for a leaf). */
public class TreeNode {
    private String parentid;
    private String id;
    private String text;
    private List<TreeNode> children;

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

    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    public void addChild(TreeNode node) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(node);
    }

    public void addChild(int index, TreeNode node) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(index, node);
    }

    /** Removes the node of that id from the children, or from a descendant's children. */
    public void deleteChildNode(String nodeId) {
        if (children == null) {
            return;
        }
        for (TreeNode child : children) {
            if (child.getId().equals(nodeId)) {
                children.remove(child);
                return;
            }
        }
        for (TreeNode child : children) {
            child.deleteChildNode(nodeId);
        }
    }
}
