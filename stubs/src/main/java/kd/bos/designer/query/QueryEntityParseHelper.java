package kd.bos.designer.query;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.tree.TreeNode;

/**
 * Stand-in for the form platform's field tree of an entity. The root's id is the entity number; a
 * field's node id is "entity.path". A base-data field and an entry are nodes whose children are the
 * referenced entity's fields (one level) or the entry's fields; other fields are leaves.
 */
public class QueryEntityParseHelper {
    public static TreeNode buildBillTreeNodes(QueryEntityTreeBuildParameter parameter, boolean showId, String idSuffix) {
        IDataEntityType type = parameter.getEntityType();
        TreeNode root = new TreeNode("", type.getName(), text(type.getDisplayName(), type.getName()));
        addFields(root, type, parameter.isIncludePKField(), true);
        return root;
    }

    private static void addFields(TreeNode node, IDataEntityType type, boolean includePK, boolean deep) {
        for (IDataEntityProperty p : type.getProperties()) {
            if ("seq".equals(p.getName()) || "id".equals(p.getName()) && !includePK) {
                continue;
            }
            TreeNode child = new TreeNode(node.getId(), node.getId() + "." + p.getName(), text(p.getDisplayName(), p.getName()));
            if (p instanceof EntryProp && deep) {
                addFields(child, ((EntryProp) p).getItemType(), includePK, true);
            } else if (p instanceof BasedataProp && deep) {
                addFields(child, ((BasedataProp) p).getComplexType(), false, false);
            } else if (p instanceof EntryProp) {
                continue;
            }
            if (child.getChildren() != null && child.getChildren().isEmpty()) {
                child.setChildren(null);
            }
            node.addChild(child);
        }
        if (node.getChildren() == null) {
            node.setChildren(new java.util.ArrayList<>());
        }
    }

    private static String text(LocaleString name, String key) {
        return name == null ? key : name.toString();
    }
}
