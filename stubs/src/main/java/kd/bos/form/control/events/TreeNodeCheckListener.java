package kd.bos.form.control.events;

/** Stand-in for the form platform's listener of tree node checks. */
public interface TreeNodeCheckListener {
    void treeNodeCheck(TreeNodeCheckEvent e);
}
