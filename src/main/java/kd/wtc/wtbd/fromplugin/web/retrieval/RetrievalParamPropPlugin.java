/*
 * Runs a two-tree picker dialog for retrieval items. The left tree lists the items still available
 * and the right tree lists the chosen ones; both are cut from one full item tree, built from the
 * wtbd_scenefieldcfg records under the record whose id is the "entityId" show parameter. The page
 * cache carries state between events: the full tree, the list of chosen item ids and the last
 * rendered copy of each side. The move buttons only edit the chosen-id list and then rebuild both
 * trees from the full tree. Confirming reads the cached right tree, turns its leaves into property
 * maps, refuses if a preset field id is missing, and returns the maps to the parent view as JSON.
 */
package kd.wtc.wtbd.fromplugin.web.retrieval;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hbp.formplugin.web.util.TreeViewSearchTool;
import kd.wtc.wtbd.business.retrieval.service.RetrievalMCConfig;
import kd.wtc.wtbd.common.constants.scenecfg.SceneCfgConstants;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * Serves as its own click listener and as the enter listener of both search boxes, so the handlers
 * below dispatch on the control key.
 */
public class RetrievalParamPropPlugin extends HRDynamicFormBasePlugin implements SceneCfgConstants, SearchEnterListener {

    /**
     * Loaded with an empty filter array in getTree, so every scene field config record is read
     * when the full tree is first built.
     */
    private static final HRBaseServiceHelper ITEM_SERVICE_HELPER = new HRBaseServiceHelper("wtbd_scenefieldcfg");

    /**
     * Page-cache key of the full item tree; once it is written, getTree deserializes this copy and
     * never reads the records again.
     */
    private static final String FIELD_TREE = "fieldtree";

    /**
     * Used both as the control key of the left tree and as the page-cache key of the tree last
     * rendered into it.
     */
    private static final String LEFT_FIELD_TREE = "leftfieldtree";

    /**
     * Control key of the right tree and cache key of its rendered copy, which the OK button reads
     * to produce the result.
     */
    private static final String RIGHT_FIELD_TREE = "rightfieldtree";

    /**
     * Cache key of the chosen item ids, the list both move buttons edit; it is first seeded from
     * the "value" show parameter.
     */
    private static final String LEFT_CHECK_NODES = "checkNodes";

    /**
     * Cache key of the ids pruned from the right tree; initTree writes it but nothing in this
     * class reads it.
     */
    private static final String RIGHT_CHECK_NODES = "unCheckNodes";

    private static final String LEFT_SEARCH_AP = "leftsearchap";

    private static final String RIGHT_SEARCH_AP = "rightsearchap";

    private static final String BTN_OK = "btnok";

    private static final String BTN_MOVE_RIGHT = "moveright";

    private static final String BTN_MOVE_LEFT = "moveleft";

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        //注册按钮监听
        addClickListeners(BTN_OK, BTN_MOVE_RIGHT, BTN_MOVE_LEFT);
        //注册searchAp监听器
        Search searchEdit = this.getControl(LEFT_SEARCH_AP);
        // Both search boxes share this plugin as listener; search tells them apart by the source
        // key.
        searchEdit.addEnterListener(this);
        Search rightSearchEdit = this.getControl(RIGHT_SEARCH_AP);
        rightSearchEdit.addEnterListener(this);
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        if (BTN_MOVE_RIGHT.equals(key)) {
            this.moveRight();
        } else if (BTN_MOVE_LEFT.equals(key)) {
            this.moveLeft();
        } else if (BTN_OK.equals(key)) {
            String checkNodes = this.getPageCache().get(LEFT_CHECK_NODES);
            // The result comes from the cached right tree, i.e. the state after the last
            // initTree(false), not from the control itself.
            TreeNode treeNode = SerializationUtils.fromJsonString(this.getPageCache().get(RIGHT_FIELD_TREE), TreeNode.class);
            // Each leaf becomes a map of fielddisplayname, parentId and fieldid; display names
            // come from the "value" show parameter.
            List<Map<String, String>> refProps = root2ListMap(treeNode, this.getDisplayMap());
            // 判断是否删除了预置检索项
            if (presetFieldIdDeleted(refProps)) {
                this.getView().showTipNotification(ResManager.loadKDString("预置数据禁止删除。", "RetrievalRuleParamPlugin_1", "wtc-wtbd-formplugin", new Object[0]));
                return;
            }
            Map<String, Object> returnData = Maps.newHashMapWithExpectedSize(2);
            // 将检索项放入map中返回给模型
            returnData.put("refProps", refProps);
            this.getView().returnDataToParent(SerializationUtils.toJsonString(returnData));
            this.getView().close();
        }
    }

    /**
     * Returns true when any id in the "presetFieldIdList" show parameter (a JSON string list) is
     * absent from the result's fieldid values; with no parameter or an empty list it returns
     * false. Example: presets [p1,p2] and fieldids [p1,x] give true, because p2 is missing.
     */
    private boolean presetFieldIdDeleted(List<Map<String, String>> refProps) {
        List<String> selectFieldIdList = new ArrayList<>(10);
        if (WTCCollections.isNotEmpty(refProps)) {
            for (Map<String, String> refProp : refProps) {
                String fieldId = refProp.get("fieldid");
                if (HRStringUtils.isNotEmpty(fieldId)) {
                    selectFieldIdList.add(fieldId);
                }
            }
        }
        String presetFieldIdListStr = (String) this.getView().getFormShowParameter().getCustomParam("presetFieldIdList");
        if (HRStringUtils.isNotEmpty(presetFieldIdListStr)) {
            List<String> presetFieldIdList = SerializationUtils.fromJsonStringToList(presetFieldIdListStr, String.class);
            if (WTCCollections.isNotEmpty(presetFieldIdList)) {
                for (String presetFieldId : presetFieldIdList) {
                    if (!selectFieldIdList.contains(presetFieldId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 向左移动
     */
    private void moveLeft() {
        TreeView tree = (TreeView) this.getView().getControl(RIGHT_FIELD_TREE);
        // Ids checked in the right tree are removed from the cached chosen list; rebuilding both
        // trees then puts those items back on the left.
        List<String> checkNodeIds = SerializationUtils.fromJsonStringToList(this.getPageCache().get(LEFT_CHECK_NODES), String.class);
        //取反：将被勾选的节点id移出待处理集合
        checkNodeIds.removeAll(tree.getTreeState().getCheckedNodeIds());
        this.getPageCache().put(LEFT_CHECK_NODES, SerializationUtils.toJsonString(checkNodeIds));
        this.initLeftTree();
        this.initRightTree();
    }

    /**
     * 向右移动
     */
    private void moveRight() {
        TreeView tree = (TreeView) this.getView().getControl(LEFT_FIELD_TREE);
        List<String> checkedNodeIds = tree.getTreeState().getCheckedNodeIds();
        String leftCheckNodeStr = this.getPageCache().get(LEFT_CHECK_NODES);
        if (HRStringUtils.isNotEmpty(leftCheckNodeStr)) {
            List<String> oldCheckNodeIds = SerializationUtils.fromJsonStringToList(leftCheckNodeStr, String.class);
            // Merges the earlier chosen ids with the newly checked ones in that order without
            // duplicates. Example: old [a,b] and checked [b,c] give [a,b,c].
            checkedNodeIds = Stream.of(oldCheckNodeIds, checkedNodeIds).flatMap(Collection::stream).distinct().collect(Collectors.toList());
        }
        this.getPageCache().put(LEFT_CHECK_NODES, SerializationUtils.toJsonString(checkedNodeIds));
        // The left tree is rebuilt first; its initTree call writes the chosen list back before the
        // right tree reads it.
        this.initLeftTree();
        this.initRightTree();
    }

    @Override
    public void search(SearchEnterEvent evt) {
        Search source = (Search) evt.getSource();
        String searchText = evt.getText();
        // Any key other than the left box's key is handled as the right box.
        if (HRStringUtils.equals(LEFT_SEARCH_AP, source.getKey())) {
            TreeView tv = this.getView().getControl(LEFT_FIELD_TREE);
            TreeViewSearchTool.search(searchText, tv, this.getPageCache());
        } else {
            TreeView tv = this.getView().getControl(RIGHT_FIELD_TREE);
            TreeViewSearchTool.search(searchText, tv, this.getPageCache());
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        String entityId = (String) this.getView().getFormShowParameter().getCustomParam("entityId");
        // Without an entityId neither tree is built and both stay empty.
        if (HRStringUtils.isNotEmpty(entityId)) {
            this.initLeftTree();
            this.initRightTree();
        }
    }

    private void initLeftTree() {
        this.initTree(true);
    }

    private void initRightTree() {
        this.initTree(false);
    }

    /**
     * 获取检索项字段树，优先从页面缓存读取
     *
     * @return 字段树根节点，找不到根检索项时返回null
     */
    private TreeNode getTree() {
        // 方案字段树
        String fieldTree = this.getPageCache().get(FIELD_TREE);
        if (HRStringUtils.isNotEmpty(fieldTree)) {
            return SerializationUtils.fromJsonString(fieldTree, TreeNode.class);
        }
        String entityId = (String) this.getView().getFormShowParameter().getCustomParam("entityId");
        DynamicObject[] retrievalItems = ITEM_SERVICE_HELPER.loadDynamicObjectArray(new QFilter[0]);
        //标准指标
        List<String> stdWayRetrievalItemIds = Arrays.stream(retrievalItems).filter(item ->
                HRStringUtils.equals("1", item.getString("category"))
                        && HRStringUtils.equals("3", item.getString("way"))
        ).map(item -> item.getString("id")).collect(Collectors.toList());
        Optional<DynamicObject> rootDyOpl = Arrays.stream(retrievalItems)
                .filter(item -> HRStringUtils.equals(String.valueOf(item.getLong("id")), entityId))
                .findFirst();
        if (rootDyOpl.isPresent()) {
            DynamicObject rootDy = rootDyOpl.get();
            // The root has an empty parent id, uses entityId as its id and takes the name of the
            // matching record.
            TreeNode root = new TreeNode("", entityId, rootDy.getString("name"));
            this.buildTree(root, retrievalItems);
            List<String> emptyNodeIds = new ArrayList<>(10);
            // Only nodes that are childless and not flagged leaf at the moment of the walk are
            // collected; the root itself is never removed.
            this.getDeleteEmptyNode(root, root, emptyNodeIds);
            emptyNodeIds.forEach(root::deleteChildNode);
            List<String> checkNodeIds = getCheckNodeIds();
            // 隐藏的检索项
            RetrievalMCConfig.defaultConfig().getHiddenRetrievalItemIds().forEach(hiddenItemId -> {
                if (!checkNodeIds.contains(String.valueOf(hiddenItemId))) {
                    root.deleteChildNode(String.valueOf(hiddenItemId));
                }
            });
            stdWayRetrievalItemIds.forEach(stdItemId -> {
                if (!checkNodeIds.contains(String.valueOf(stdItemId))) {
                    root.deleteChildNode(String.valueOf(stdItemId));
                }
            });
            // The pruned tree is cached here, so later calls skip the record load and every filter
            // above.
            this.getPageCache().put(FIELD_TREE, SerializationUtils.toJsonString(root));
            return root;
        }
        // Null when no record id matches entityId; initTree then leaves both controls untouched.
        return null;
    }

    /**
     * For each node, every record is scanned for those whose parent.id equals the node id, so the
     * full record array must be passed down the recursion.
     */
    private void buildTree(TreeNode node, DynamicObject[] retrievalItems) {
        List<DynamicObject> childDys = Arrays.stream(retrievalItems)
                .filter(item -> HRStringUtils.equals(String.valueOf(item.getLong("parent.id")), node.getId()))
                .collect(Collectors.toList());
        if (WTCCollections.isNotEmpty(childDys)) {
            for (DynamicObject childDy : childDys) {
                TreeNode childNode = new TreeNode(node.getId(), String.valueOf(childDy.getLong("id")),
                        childDy.getString("name"));
                // 子检索项
                if (HRStringUtils.equals(childDy.getString("category"), "1")) {
                    // 跳过禁用检索项
                    if (HRStringUtils.equals("0", childDy.getString("enable"))) {
                        continue;
                    }
                    node.addChild(childNode);
                    childNode.setLeaf(true);
                    childNode.setLongNumber(childDy.getString("numberx"));
                    childNode.setLongText(childDy.getString("type"));
                }
                // 非子检索项
                else {
                    // Other categories become branch nodes; their children are built recursively
                    // before the node is attached. A branch left with no children is later removed
                    // by getDeleteEmptyNode.
                    this.buildTree(childNode, retrievalItems);
                    node.addChild(childNode);
                }
            }
        }
    }

    /**
     * Collects ids of nodes that have no children and are not flagged leaf, walking the whole tree
     * depth first.
     */
    private void getDeleteEmptyNode(TreeNode node, TreeNode root, List<String> deleteNodeIds) {
        if (CollectionUtils.isEmpty(node.getChildren()) && !node.isLeaf() && node != root) {
            deleteNodeIds.add(node.getId());
        }
        if (CollectionUtils.isNotEmpty(node.getChildren())) {
            for (TreeNode childNode : node.getChildren()) {
                this.getDeleteEmptyNode(childNode, root, deleteNodeIds);
            }
        }
    }

    /**
     * 初始化树
     *
     * @param isLeft 是否为左侧树
     */
    private void initTree(boolean isLeft) {
        // getTree returns either a fresh build already serialized into the cache or a newly
        // deserialized copy, so the deletions below alter only this copy and never the cached full
        // tree.
        TreeNode root = getTree();
        if (null == root) {
            return;
        }

        TreeView tree = (TreeView) this.getView().getControl(isLeft ? LEFT_FIELD_TREE : RIGHT_FIELD_TREE);
        tree.deleteAllNodes();
        tree.addNode(root);
        if (isLeft) {
            // 需要删除掉被选中的检索项
            List<String> checkNodeIds = getCheckNodeIds();
            // Chosen ids are removed on the left. Writing the list back fixes the seed read from
            // "value", so later calls read the cache instead.
            checkNodeIds.forEach(root::deleteChildNode);
            this.getPageCache().put(LEFT_CHECK_NODES, SerializationUtils.toJsonString(checkNodeIds));
        } else {
            // On the right, every leaf and path node that is not on the path of a chosen id is
            // deleted, leaving only the chosen items.
            List<String> unCheckNodeIds = getUnCheckNodeIds(root);
            unCheckNodeIds.forEach(root::deleteChildNode);
            this.getPageCache().put(RIGHT_CHECK_NODES, SerializationUtils.toJsonString(unCheckNodeIds));
        }
        // The root and the parent of every remaining leaf are expanded so that all items are
        // visible without clicking.
        tree.expand(root.getId());
        Map<String, TreeNode> leafMap = this.getTreeLeafMap(root);
        leafMap.forEach((nodeId, node) -> {
            if (HRStringUtils.isNotEmpty(node.getParentid())) {
                tree.expand(node.getParentid());
            }
        });
        this.getView().updateView(isLeft ? LEFT_FIELD_TREE : RIGHT_FIELD_TREE);
        // The rendered copy is cached under the control key; for the right side this is what the
        // OK button converts.
        this.getPageCache().put(isLeft ? LEFT_FIELD_TREE : RIGHT_FIELD_TREE, SerializationUtils.toJsonString(root));
    }

    /**
     * 获取勾选的节点
     */
    private List<String> getCheckNodeIds() {
        // Any non-empty cached string wins, including "[]", so after the first initTree the
        // "value" parameter is no longer consulted; entries without an id are skipped.
        List<String> checkNodeIds = Lists.newArrayListWithExpectedSize(10);
        String leftCheckNodeStr = this.getPageCache().get(LEFT_CHECK_NODES);
        if (HRStringUtils.isNotEmpty(leftCheckNodeStr)) {
            checkNodeIds = SerializationUtils.fromJsonStringToList(leftCheckNodeStr, String.class);
        } else {
            List<Map<String, Object>> refProps = (List<Map<String, Object>>) this.getView().getFormShowParameter().getCustomParams().get("value");
            if (refProps == null) {
                refProps = Lists.newArrayListWithExpectedSize(10);

            }
            for (Map<String, Object> refProp : refProps) {
                String nodeId = (String) refProp.get("id");
                if (HRStringUtils.isNotEmpty(nodeId)) {
                    checkNodeIds.add(nodeId);
                }
            }
        }
        return checkNodeIds;
    }

    /**
     * 获取右侧未被勾选的树所有节点及其父节点
     *
     * @param root 树
     * @return 未被勾选的节点及其父节点
     */
    private List<String> getUnCheckNodeIds(TreeNode root) {
        // Gathers the getChildPath ids of each chosen id, then the ids of every leaf plus their
        // getChildPath ids, and returns the second list minus the first.
        List<String> checkNodeIds = getCheckNodeIds();
        List<String> checkNodeIdWithParent = new ArrayList<>(checkNodeIds.size());
        for (String checkNodeId : checkNodeIds) {
            List<String> pathNodeIds = root.getChildPath(checkNodeId);
            if (WTCCollections.isNotEmpty(pathNodeIds)) {
                checkNodeIdWithParent.addAll(pathNodeIds);
            }
        }

        Map<String, TreeNode> leafMap = this.getTreeLeafMap(root);
        List<String> allNodeIds = new ArrayList<>(leafMap.size());
        for (String leafNodeId : leafMap.keySet()) {
            allNodeIds.add(leafNodeId);
            List<String> pathNodeIds = root.getChildPath(leafNodeId);
            if (WTCCollections.isNotEmpty(pathNodeIds)) {
                allNodeIds.addAll(pathNodeIds);
            }
        }
        // 过滤
        allNodeIds.removeAll(checkNodeIdWithParent);
        return allNodeIds;
    }

    private Map<String, TreeNode> getTreeLeafMap(TreeNode root) {
        // A HashMap keyed by node id, so callers iterate the leaves in hash order rather than tree
        // order; refProps follows that order too.
        Map<String, TreeNode> leafMap = new HashMap<>(16);
        this.getTreeLeafMap(root, leafMap);
        return leafMap;
    }

    /**
     * Nodes with children are only descended into; a childless node counts only when it is flagged
     * leaf, so empty groups never appear.
     */
    private void getTreeLeafMap(TreeNode root, Map<String, TreeNode> leafMap) {
        // 递归遍历子节点，叶子节点放入映射
        if (!CollectionUtils.isEmpty(root.getChildren())) {
            for (TreeNode child : root.getChildren()) {
                this.getTreeLeafMap(child, leafMap);
            }
        } else if (root.isLeaf()) {
            leafMap.put(root.getId(), root);
        }
    }

    private Map<String, String> getDisplayMap() {
        // Maps id to fDName only for entries that carry fDName; items without such an entry get a
        // null display name in node2Map.
        List<Map<String, String>> oldRefProps = (List<Map<String, String>>) this.getView().getFormShowParameter().getCustomParams().get("value");
        if (oldRefProps == null) {
            oldRefProps = Lists.newArrayListWithExpectedSize(10);
        }
        Map<String, String> displayNameMap = new HashMap<>(oldRefProps.size());
        for (Map<String, String> refProp : oldRefProps) {
            if (refProp.containsKey("fDName")) {
                displayNameMap.put(refProp.get("id"), refProp.get("fDName"));
            }
        }
        return displayNameMap;
    }

    private List<Map<String, String>> root2ListMap(TreeNode root, Map<String, String> displayNameMap) {
        List<Map<String, String>> mapList = new ArrayList<>(10);
        Map<String, TreeNode> leafMap = this.getTreeLeafMap(root);
        for (Map.Entry<String, TreeNode> leafEntry : leafMap.entrySet()) {
            TreeNode propNode = leafEntry.getValue();
            mapList.add(node2Map(propNode, displayNameMap));
        }
        return mapList;
    }

    private Map<String, String> node2Map(TreeNode node, Map<String, String> displayNameMap) {
        final String PARENT_ID = "parentId";
        final String FIELD_ID = "fieldid";
        final String FIELD_DISPLAY_NAME = "fielddisplayname";
        Map<String, String> map = Maps.newHashMapWithExpectedSize(5);
        map.put(FIELD_DISPLAY_NAME, displayNameMap.get(node.getId()));
        // The parent id is the id of the enclosing group, or entityId for items placed directly
        // under the root.
        map.put(PARENT_ID, node.getParentid());
        map.put(FIELD_ID, node.getId());
        return map;
    }

}
