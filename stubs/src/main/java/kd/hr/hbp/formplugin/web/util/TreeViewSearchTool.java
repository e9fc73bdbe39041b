package kd.hr.hbp.formplugin.web.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;

/**
 * Working replacement of the maker's tree search: focuses the next node whose text holds the searched
 * text; the page cache keeps the text and the match last focused, so searching again moves on.
 */
public class TreeViewSearchTool {
    private TreeViewSearchTool() {
    }

    public static void search(String text, TreeView tv, IPageCache cache) {
        List<TreeNode> matches = new ArrayList<>();
        for (TreeNode node : tv.getNodes()) {
            collect(node, text == null ? "" : text, matches);
        }
        if (matches.isEmpty()) {
            tv.getView().showTipNotification("没有找到匹配的节点。");
            return;
        }
        String textKey = "treeSearchText_" + tv.getKey();
        String indexKey = "treeSearchIndex_" + tv.getKey();
        int index = 0;
        if (text != null && text.equals(cache.get(textKey)) && cache.get(indexKey) != null) {
            index = (Integer.parseInt(cache.get(indexKey)) + 1) % matches.size();
        }
        cache.put(textKey, text);
        cache.put(indexKey, String.valueOf(index));
        TreeNode match = matches.get(index);
        if (match.getParentid() != null) {
            tv.expand(match.getParentid());
        }
        tv.focusNode(match);
    }

    private static void collect(TreeNode node, String text, List<TreeNode> matches) {
        if (node.getText() != null && node.getText().contains(text)) {
            matches.add(node);
        }
        if (node.getChildren() != null) {
            for (TreeNode child : node.getChildren()) {
                collect(child, text, matches);
            }
        }
    }
}
