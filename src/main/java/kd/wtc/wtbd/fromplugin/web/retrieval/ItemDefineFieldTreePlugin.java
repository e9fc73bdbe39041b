/*
 * Form plugin for a field-tree picker: it fills a tree from a JSON tree passed by the caller and
 * returns the user's choice to the parent when OK is pressed. Node clicks and check changes both
 * write to the page cache key "nodeids": a single node id for a click, the JSON list of checked
 * nodes for a check. Whichever event came last therefore decides what OK returns. Multi-select is
 * on only when the ismulti parameter is "true" or "1", ignoring case.
 */
package kd.wtc.wtbd.fromplugin.web.retrieval;

import java.io.IOException;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * description:取数逻辑字段树表单插件
 */
public class ItemDefineFieldTreePlugin extends AbstractFormPlugin
		implements TreeNodeClickListener, TreeNodeCheckListener {

	private static final Log log = LogFactory.getLog(ItemDefineFieldTreePlugin.class);

	@Override
	public void initialize() {
		super.initialize();
		this.addClickListeners("btnok", "btncancel");
		TreeView tv = this.getView().getControl("tv_fields");
		tv.addTreeNodeClickListener(this);
		tv.addTreeNodeCheckListener(this);
		// Single selection is forced here; multi mode is switched on only after the nodes are
		// added in fillTreeNodes.
		if (!isMultiSelected()) {
			tv.setMulti(false);
		}
	}

	@Override
	public void click(EventObject evt) {
		// OK returns the cached selection, or an empty string when nothing was picked; cancel
		// returns nothing, and both buttons close the form.
		super.click(evt);
		Control ctlSource = (Control) evt.getSource();
		if ("btnok".equalsIgnoreCase(ctlSource.getKey())) {
			String currNodeId = this.getPageCache().get("nodeids");
			if(StringUtils.isNotBlank(currNodeId)){
				this.getView().returnDataToParent(currNodeId);
			}else {
				this.getView().returnDataToParent("");
			}
		}
		this.getView().close();
	}

	/**
	 * 反序列化json,填充树节点
	 */
	@Override
	public void afterBindData(EventObject eventObject) {
		super.afterBindData(eventObject);
		String json = (String) this.getView().getFormShowParameter().getCustomParam("treenodes");
		if (StringUtils.isNotBlank(json)) {
			fillTreeNodes(json);
		}
	}

	/**
	 * If serializing the checked nodes fails, the error is logged and an empty string is cached,
	 * so OK then returns nothing selected.
	 */
	public void treeNodeCheck(TreeNodeCheckEvent event) {
		String cacheNodes = "";
		TreeView treeView = (TreeView) event.getSource();
		List<Map<String, Object>> checkedNodes = treeView.getTreeState().getSelectedNodes();
		if (checkedNodes != null) {
			try {
				cacheNodes = HRJSONUtils.toString(checkedNodes);
			} catch (IOException e) {
				log.error(e);
			}
		}
		this.getPageCache().put("nodeids", cacheNodes);
	}

	/**
	 * A click with no node id leaves the previous selection in the cache.
	 */
	public void treeNodeClick(TreeNodeEvent evt) {
		String nodeId = (String) evt.getNodeId();
		if (StringUtils.isEmpty(nodeId)) {
			return;
		}
		this.getPageCache().put("nodeids", nodeId);
	}

	/**
	 * 反序列化json,填充树节点
	 * 
	 * @param strJson
	 */
	private void fillTreeNodes(String strJson) {
		// The JSON must describe one root node; its children are added to the tree with it.
		TreeNode rootNode = SerializationUtils.fromJsonString(strJson, TreeNode.class);
		TreeView tree = this.getView().getControl("tv_fields");
		tree.addNode(rootNode);
		if (isMultiSelected()) {
			tree.setMulti(true);
		}
	}

	private boolean isMultiSelected() {
		String isMulti = (String) this.getView().getFormShowParameter().getCustomParam("ismulti");
		if (WTCStringUtils.isEmpty(isMulti)) {
			return false;
		}
		
		return (isMulti.equalsIgnoreCase("true") || isMulti.equalsIgnoreCase("1"));
	}
}
