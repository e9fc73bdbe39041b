package kd.bos.designer.query;

import java.util.ArrayList;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.tree.TreeNode;

/**
 * Stand-in for the form platform's field tree of an entity. The root's id is the entity number; under it
 * are the header node ("entity.billhead") and a node per entry ("entity.entry"), and under those the
 * fields ("entity.path"). A base-data field is a node with the referenced entity's own fields (one
 * level); other fields are leaves (no children).
 */
public class QueryEntityParseHelper {
    public static TreeNode buildBillTreeNodes(QueryEntityTreeBuildParameter parameter, boolean showId, String idSuffix) {
        IDataEntityType type = parameter.getEntityType();
        String root = type.getName();
        TreeNode rootNode = new TreeNode("", root, text(type.getDisplayName(), root));
        rootNode.setChildren(new ArrayList<>());
        TreeNode head = new TreeNode(root, root + ".billhead", "单据头");
        rootNode.addChild(head);
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp) {
                TreeNode entry = new TreeNode(root, root + "." + p.getName(), text(p.getDisplayName(), p.getName()));
                addFields(entry, root + "." + p.getName(), ((EntryProp) p).getItemType(), parameter.isIncludePKField(), true);
                if (entry.getChildren() != null) {
                    rootNode.addChild(entry);
                }
            }
        }
        addFields(head, root, type, parameter.isIncludePKField(), true);
        return rootNode;
    }

    private static void addFields(TreeNode node, String path, IDataEntityType type, boolean includePK, boolean deep) {
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp || "seq".equals(p.getName()) || "id".equals(p.getName()) && !includePK) {
                continue;
            }
            TreeNode child = new TreeNode(node.getId(), path + "." + p.getName(), text(p.getDisplayName(), p.getName()));
            if (p instanceof BasedataProp && deep) {
                addFields(child, child.getId(), ((BasedataProp) p).getComplexType(), false, false);
            }
            node.addChild(child);
        }
    }

    private static String text(LocaleString name, String key) {
        return name == null ? key : name.toString();
    }
}
