package kd.bos.list;

import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;

/** Stand-in for the form platform's model of a tree list's tree: its root, the chosen node and the tree's filters. */
public interface ITreeListModel {
    TreeNode getRoot();

    void setRoot(TreeNode root);

    Object getCurrentNodeId();

    void setCurrentNodeId(Object nodeId);

    void setRootVisable(boolean visible);

    List<QFilter> getTreeFilter();
}
