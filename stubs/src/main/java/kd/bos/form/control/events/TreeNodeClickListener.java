package kd.bos.form.control.events;

/** Stand-in for the form platform's listener of tree node clicks. */
public interface TreeNodeClickListener {
    void treeNodeClick(TreeNodeEvent e);
}
