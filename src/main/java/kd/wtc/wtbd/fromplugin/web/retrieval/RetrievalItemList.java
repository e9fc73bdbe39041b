/*
 * Drives a tree-plus-list page of retrieval items. The tree is built from group records of
 * categories 2 and 3 under a fixed root "-1" with two fixed branches, "-2" and "-3", and
 * buildTreeListFilter narrows the list of category 1 records to the selected node. The upgrade
 * status from RetrievalUtil gates the toolbar and every form opening, and a grayscale switch can
 * refuse the whole page. A config_name link opens the linked configuration form and leaves a
 * page-cache flag that makes the next beforeShowBill cancel. The refresh operation rebuilds the
 * tree in beforeDoOperation and restores the selection in afterDoOperation through two page-cache
 * keys.
 */
package kd.wtc.wtbd.fromplugin.web.retrieval;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbd.business.retrieval.RetrievalItemHelper;
import kd.wtc.wtbd.business.retrieval.RetrievalUtil;
import kd.wtc.wtbd.business.retrieval.service.RetrievalMCConfig;
import kd.wtc.wtbd.business.scenecfg.SceneCfgHelper;
import kd.wtc.wtbd.common.constants.scenecfg.SceneCfgKDString;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCGrayscaleUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;

/**
 * description: 检索项列表插件类
 *
 */
public class RetrievalItemList extends AbstractTreeListPlugin {

    /**
     * Shared helper for the wtbd_scenefieldcfg entity; groups are read through it by category and
     * group type when building the tree, and by id during refresh.
     */
    private static final HRBaseServiceHelper itemHelper = new HRBaseServiceHelper("wtbd_scenefieldcfg");

    /**
     * Holds the upgrade status that setFilter last stored; while it stays FALSE, afterBindData
     * disables the toolbar and shows the upgrade notice.
     */
    private Boolean isUpgradeSuccess = Boolean.FALSE;

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // Every listed toolbar button follows the upgrade status, so none of them can be pressed
        // until the upgrade is finished.
        getView().setEnable(isUpgradeSuccess, "tblnew", "tblcopy", "tbldel", "tbldisable", "tblenable", "tblrefresh", "log", "tblclose");
        if (!isUpgradeSuccess) {
            getView().showErrorNotification(ResManager.loadKDString("数据升级中，请稍后再试。", "RetrievalItemEdit_3", "wtc-wtbd-formplugin"));
        }
        // The include-current and include-lower switches are hidden here and again in
        // initTreeToolbar; buildTreeListFilter decides itself which descendants a node covers.
        getView().setVisible(Boolean.FALSE, "iscontainnow", "iscontainlower");
    }

    @Override
    public void setFilter(SetFilterEvent evt) {
        super.setFilter(evt);
        // List rows are category 1 records only; categories 2 and 3 are the groups that form the
        // tree.
        QFilter listFilter = new QFilter("category", "in", Lists.newArrayList("1"));
        // Ids that the default configuration marks as hidden never appear, and the same exclusion
        // is repeated in buildTreeListFilter.
        listFilter.and("id", "not in", RetrievalMCConfig.defaultConfig().getHiddenRetrievalItemIds());
        evt.getCustomQFilters().add(listFilter);
        // Most recently modified rows come first, and ties are ordered by numberx ascending.
        evt.setOrderBy("modifytime desc,numberx asc");

        // The result is stored in the field rather than shown here, for afterBindData to use.
        isUpgradeSuccess = RetrievalUtil.isUpgradeFinished("426TICG+NW7C", "426TB3KG8ASG");
    }

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent evt) {
        super.beforeShowBill(evt);
        // A new bill has no primary key, so the preset and copy checks below are skipped for it.
        Long pkId = (Long) evt.getParameter().getPkId();
        if (null != pkId) {
            DynamicObject dynamicObject = SceneCfgHelper.queryFieldCfgById(pkId);
            if (dynamicObject != null) {
                boolean isSysPreset = dynamicObject.getBoolean("issyspreset");
                Boolean isCopy = (Boolean) evt.getParameter().getCustomParam("iscopy");
                // System-preset records open read-only unless this is a copy. For example,
                // issyspreset true with iscopy absent gives VIEW status, while iscopy true keeps
                // the requested status.
                if (isSysPreset && !(isCopy != null && isCopy)) {
                    evt.getParameter().setStatus(OperationStatus.VIEW);
                    evt.getParameter().setBillStatus(BillOperationStatus.VIEW);
                }
                if (isCopy !=null && isCopy){
                    // On a copy, the source record's number is passed to the opened form under
                    // retrievalItemFieldNumber.
                    evt.getParameter().setCustomParam("retrievalItemFieldNumber", dynamicObject.getString("number"));
                }
            }
        }
        // 判断升级任务是否完成，若未完成取消打开按钮。
        boolean isUpgradeSuccess = RetrievalUtil.isUpgradeFinished("426TICG+NW7C", "426TB3KG8ASG");
        // The status is handed to the form as the string "true" or "false", and this is done even
        // when the opening is cancelled below.
        evt.getParameter().setCustomParam("isUpgradeSuccess", Boolean.toString(isUpgradeSuccess));
        if(!isUpgradeSuccess){
            getView().showErrorNotification(ResManager.loadKDString("数据升级中，请稍后再试。", "RetrievalItemEdit_3", "wtc-wtbd-formplugin"));
            evt.setCancel(true);
            return;
        }

        //防止双击跳转详情界面
        String billShowStr = getPageCache().get("CACHE_BILL_SHOW");
        // billListHyperLinkClick sets this flag after it has opened the configuration view.
        // Consuming it here cancels the detail form that the same click would also open, and
        // removing it lets later openings go ahead.
        if(HRStringUtils.isNotEmpty(billShowStr)){
            getPageCache().remove("CACHE_BILL_SHOW");
            evt.setCancel(true);
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getFieldName();
        // Only the config_name column is handled; links in other columns keep the default
        // behaviour.
        if(HRStringUtils.equals("config_name", fieldName)){
            // 判断升级任务是否完成，若未完成取消打开按钮。
            boolean isUpgradeSuccess = RetrievalUtil.isUpgradeFinished("426TICG+NW7C","426TB3KG8ASG");
            if(!isUpgradeSuccess){
                getView().showErrorNotification(ResManager.loadKDString("数据升级中，请稍后再试。", "RetrievalItemEdit_3", "wtc-wtbd-formplugin"));
                args.setCancel(true);
                return ;
            }
            BillListHyperLinkClickEvent billListHyperLinkClickEvent = (BillListHyperLinkClickEvent)args.getHyperLinkClickEvent();
            //行id
            Long id = (Long) billListHyperLinkClickEvent.getCurrentRow().getPrimaryKeyValue();
            //根据检索项id查询配置
            long configId = RetrievalItemHelper.getConfigIdById(id);
            // A configId of 0 is treated as no linked configuration, and the click is cancelled
            // without opening anything.
            if(0L == configId) {
                args.setCancel(true);
                return;
            }
            // The flag is set before the view opens, so the beforeShowBill that follows the same
            // click sees it.
            getPageCache().put("CACHE_BILL_SHOW",Boolean.TRUE.toString());
            // 打开表单视图
            WTCFormUtils.showDetailView(getView(), "wtbd_retrievalconfig", configId);
        }
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // When the grayscale switch is off, the page does not open and the user sees the
        // closed-status message.
        if (!WTCGrayscaleUtils.isRetrievalOpen()) {
            // 关闭灰度，取消打开页面。
            args.setCancel(true);
            args.setCancelMessage(SceneCfgKDString.grayscaleStatusIsClosed());
        }
    }

    @Override
    public void refreshNode(RefreshNodeEvent evt) {
        // Children are taken from the tree already held in the model, as built by initializeTree
        // or refresh, so expanding a node runs no query.
        TreeNode treeNode =  getTreeModel().getRoot().getTreeNode(evt.getNodeId().toString());
        if (WTCCollections.isNotEmpty(treeNode.getChildren())) {
            evt.setChildNodes(treeNode.getChildren());
        } else {
            // A leaf gets an empty list rather than null.
            evt.setChildNodes(Collections.emptyList());
        }
    }

    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent evt) {
        super.buildTreeListFilter(evt);
        // -1 is the root and adds no parent condition, -2 keeps items whose parent group type is
        // 1, -3 keeps types 2 and 3, and any other id is a group record id.
        String nodeId = evt.getNodeId().toString();
        QFilter listFilter = new QFilter("category", "in", Lists.newArrayList("1"));
        listFilter.and("id", "not in", RetrievalMCConfig.defaultConfig().getHiddenRetrievalItemIds());
        if (HRStringUtils.equals(nodeId, "-2")) {
            listFilter.and("parent.grouptype", "in", Lists.newArrayList("1"));
        } else if (HRStringUtils.equals(nodeId, "-3")) {
            listFilter.and("parent.grouptype", "in", Lists.newArrayList("2", "3"));
        } else if (!HRStringUtils.equals(nodeId, "-1")){
            // For a group node, the filter covers the group and all its descendants. For example,
            // node 10 with child 11 and grandchild 12 gives parent in (11, 12, 10).
            List<Long> parents = new ArrayList<>(10);
            TreeNode treeNode =  getTreeModel().getRoot().getTreeNode(nodeId);
            getAllChildIds(treeNode, parents);
            parents.add(Long.parseLong(nodeId));
            listFilter.and("parent", "in", parents.toArray());
        }
        evt.addQFilter(listFilter);
        evt.setCancel(true);
    }

    /**
     * 获取所有子节点id
     * @param treeNode 父节点
     * @param parents ids
     */
    private void getAllChildIds(TreeNode treeNode, List<Long> parents) {
        // A null node or a node without children ends the recursion.
        if (null == treeNode || WTCCollections.isEmpty(treeNode.getChildren())) {
            return;
        }
        // All direct children are added before descending. For example, children 11 and 13, where
        // 11 has child 12, give [11, 13, 12].
        treeNode.getChildren().forEach(child -> parents.add(Long.parseLong(child.getId())));
        List<TreeNode> children = treeNode.getChildren();
        for (TreeNode child : children) {
            getAllChildIds(child, parents);
        }
    }

    @Override
    public void initializeTree(EventObject evt) {
        super.initializeTree(evt);
        // The root has an empty parent id and id -1; it is opened, shown, and selected as the
        // current node.
        TreeNode root = new TreeNode("", "-1", ResManager.loadKDString("全部", "RetrievalItemList_1", "wtc-wtbd-formplugin"));
        root.addChildren(getRootChildren());
        root.setIsOpened(true);
        getTreeModel().setRoot(root);
        getTreeModel().setCurrentNodeId(root.getId());
        getTreeModel().setRootVisable(true);
    }

    /**
     * Each fixed branch has -1 as its parent and holds the group subtrees of its group types.
     */
    private List<TreeNode> getRootChildren() {
        TreeNode ctNode = new TreeNode("-1", "-2", ResManager.loadKDString("条件规则", "RetrievalItemList_2", "wtc-wtbd-formplugin"));
        ctNode.addChildren(getChildrenByGroupTypes(Lists.newArrayList("1")));
        TreeNode formulaNode = new TreeNode("-1", "-3", ResManager.loadKDString("考勤公式", "RetrievalItemList_3", "wtc-wtbd-formplugin"));
        formulaNode.addChildren(getChildrenByGroupTypes(Lists.newArrayList("2", "3")));
        return Lists.newArrayList(ctNode, formulaNode);
    }

    /**
     * Loads the visible groups of the given types, or of every group type when the list is empty,
     * links them into a forest by parent.id, and returns the top-level nodes sorted by
     * sortGroupChildrenNode.
     */
    private List<TreeNode> getChildrenByGroupTypes(List<String> groupTypes) {
        QFilter itemGroupQFilter = new QFilter("category", "in", Lists.newArrayList("2", "3"));
        itemGroupQFilter.and("id", "not in", RetrievalMCConfig.defaultConfig().getHiddenRetrievalGroupIds());
        if (WTCCollections.isNotEmpty(groupTypes)) {
            itemGroupQFilter.and(new QFilter("grouptype", "in", groupTypes));
        }
        DynamicObject[] allItems = itemHelper.loadDynamicObjectArray(new QFilter[]{itemGroupQFilter});
        // Ids are kept as strings because TreeNode ids are strings.
        Set<String> categoryIds = Arrays.stream(allItems).map(entry-> String.valueOf(entry.getLong("id"))).collect(Collectors.toSet());
        Map<String, DynamicObject> idToDyMap = new HashMap<>();
        Arrays.stream(allItems).forEach(item -> idToDyMap.put(String.valueOf(item.getLong("id")), item));
        //获取所有父节点id
        List<String> parentCategoryIds = new ArrayList<>(categoryIds);
        // A parent id is added only when that parent was loaded too, so every id in categoryIds
        // has a record in idToDyMap and the lookups below always find one.
        categoryIds.stream().map(categoryId -> idToDyMap.get(categoryId).getLong("parent.id")).filter(parentId -> idToDyMap.containsKey(String.valueOf(parentId)))
                .forEach(parentId -> parentCategoryIds.add(String.valueOf(parentId)));
        categoryIds.addAll(parentCategoryIds);
        // One node per group, each starting with an empty parent id.
        Map<String, TreeNode> nodeMap =  categoryIds.stream().map(idToDyMap::get).collect(Collectors.toMap(dy -> String.valueOf(dy.getLong("id")),
                dy -> new TreeNode("", String.valueOf(dy.getLong("id")), dy.getString("name"))));
        for (String categoryId : categoryIds) {
            DynamicObject dy = idToDyMap.get(categoryId);
            long parentId = dy.getLong("parent.id");
            TreeNode treeNodeItem = nodeMap.get(categoryId);
            // A parent id of 0, or of a group not loaded here (hidden, or of other group types),
            // marks a top-level group. Its node keeps an empty parentid and is
            // returned by the filter below. For example, group 10 (parent 0) and group 11 (parent
            // 10) give one result node, 10, with child 11.
            if (nodeMap.containsKey(String.valueOf(parentId))) {
                String parentIdStr = String.valueOf(parentId);
                treeNodeItem.setParentid(parentIdStr);
                List<TreeNode> childrenNodes = nodeMap.get(parentIdStr).getChildren();
                // Once a parent has children, the new child is appended and the list re-sorted in
                // place; the first child goes through addChild instead.
                if (WTCCollections.isNotEmpty(childrenNodes)) {
                    childrenNodes.add(treeNodeItem);
                    sortGroupChildrenNode(idToDyMap, childrenNodes);
                } else {
                    nodeMap.get(parentIdStr).addChild(treeNodeItem);
                }
            }
        }
        // Nodes whose parent id is still empty are the top-level groups returned to the caller.
        List<TreeNode> resNodes = nodeMap.values().stream().filter(item -> HRStringUtils.isEmpty(item.getParentid()))
                .collect(Collectors.toList());
        sortGroupChildrenNode(idToDyMap, resNodes);
        return resNodes;
    }

    /**
     * Sorts in place by createtime ascending, then by numberx; nodes whose id has no record sort
     * first.
     */
    private void sortGroupChildrenNode(Map<String, DynamicObject> idToDyMap, List<TreeNode> childrenNodes) {
        //检索分组树按创建时间排序
        childrenNodes.sort((node1, node2) -> {
            DynamicObject nodeDy1 = idToDyMap.get(node1.getId());
            DynamicObject nodeDy2 = idToDyMap.get(node2.getId());
            if (nodeDy1 == null) {
                return nodeDy2 == null ? 0 : -1;
            } else if (nodeDy2 == null) {
                return 1;
            }
            Date date1 = nodeDy1.getDate("createtime");
            Date date2 = nodeDy2.getDate("createtime");
            int result = date1.compareTo(date2);
            if (result == 0){
                result = nodeDy1.getString("numberx").compareTo(nodeDy2.getString("numberx"));
            }
            return result;
        });
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        String key = op.getOperateKey();
        if(HRStringUtils.equals("refresh",key)){
            Object currentNodeId = this.getTreeModel().getCurrentNodeId();
            if (null == currentNodeId) {
                return ;
            }
            TreeNode treeNode = getTreeModel().getRoot().getTreeNode(currentNodeId.toString());
            if (null == treeNode) {
                return ;
            }
            // The id path is read from the current tree before that tree is replaced below.
            List<String> parentIdList = getTreeModel().getRoot().getChildPath(currentNodeId.toString());
            TreeNode root = new TreeNode("", "-1", ResManager.loadKDString("全部", "RetrievalItemList_1", "wtc-wtbd-formplugin"));
            root.addChildren(getRootChildren());
            // The tree is rebuilt from the database, so groups added or removed since the last
            // load appear or vanish.
            getTreeModel().setRoot(root);
            // With no path, the selection falls back to the root.
            if (WTCCollections.isEmpty(parentIdList)) {
                getTreeModel().setCurrentNodeId("-1");
                return ;
            } else {
                String currentNodeIdStr = (String) currentNodeId;
                // The fixed nodes always exist in the new tree, so their selection is kept as it
                // is.
                if (HRStringUtils.equals(currentNodeIdStr, "-1")
                        || HRStringUtils.equals(currentNodeIdStr, "-2")
                        || HRStringUtils.equals(currentNodeIdStr, "-3")) {
                    return;
                }
            }
            // Only the groups on the old path are reloaded, to see which of them still exist.
            DynamicObject[] groupDys = itemHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in",
                    parentIdList.stream().map(Long::parseLong).toArray())});
            Map<String, DynamicObject> dyMap = new HashMap<>(16);
            Arrays.stream(groupDys).forEach(groupDy -> dyMap.put(groupDy.getString("id"), groupDy));
            String currentNodeIdStr = (String) currentNodeId;
            // If the selected group no longer exists, the focus moves to the last path id that
            // still has a record, scanning from the end of the list, or to the root when none is
            // left.
            if (!dyMap.containsKey(currentNodeIdStr)) {
                String focusNodeId = null;
                for (int i = parentIdList.size() - 1; i >= 0; i--) {
                    if (dyMap.containsKey(parentIdList.get(i))) {
                        focusNodeId = parentIdList.get(i);
                        break;
                    } else {
                        if (HRStringUtils.equals(currentNodeIdStr, "-1")
                                || HRStringUtils.equals(currentNodeIdStr, "-2")
                                || HRStringUtils.equals(currentNodeIdStr, "-3")) {
                            focusNodeId = currentNodeIdStr;
                            break;
                        }
                    }
                }
                if (null == focusNodeId) {
                    // 聚焦到全部节点上
                    focusNodeId = "-1";
                }
                getTreeModel().setCurrentNodeId(focusNodeId);
                return;
            }
            // When the group still exists, the selection moves to the root for now, and both ids
            // are cached so afterDoOperation can select the parent and then the group itself after
            // the refresh.
            getTreeModel().setCurrentNodeId("-1");
            getView().getPageCache().put("cacheRetrievalItemNodeId", currentNodeId.toString());
            getView().getPageCache().put("cacheParentNodeId", treeNode.getParentid());
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        String key = op.getOperateKey();
        if(HRStringUtils.equals("refresh",key)){
            // The parent is restored first and then the item node, each followed by a list
            // refresh; every key is removed after use so later refreshes do not reuse it.
            String parentNodeId = getView().getPageCache().get("cacheParentNodeId");
            if(HRStringUtils.isNotEmpty(parentNodeId)) {
                getTreeModel().setCurrentNodeId(parentNodeId);
                getTreeListView().refresh();
                getView().getPageCache().remove("cacheParentNodeId");
            }

            String currentNodeId = getView().getPageCache().get("cacheRetrievalItemNodeId");
            if(HRStringUtils.isNotEmpty(currentNodeId)) {
                getTreeModel().setCurrentNodeId(currentNodeId);
                getTreeListView().refresh();
                TreeNode curNode = getTreeModel().getRoot().getTreeNode(currentNodeId);
                // Focusing the looked-up node highlights the restored selection in the tree view.
                getTreeListView().getTreeView().focusNode(curNode);
                getView().getPageCache().remove("cacheRetrievalItemNodeId");
            }
        }
    }

    @Override
    public void initTreeToolbar(EventObject e) {
        super.initTreeToolbar(e);
        // The same switches hidden in afterBindData are hidden when the tree toolbar is
        // initialized.
        getView().setVisible(Boolean.FALSE, "iscontainnow", "iscontainlower");
    }
}
