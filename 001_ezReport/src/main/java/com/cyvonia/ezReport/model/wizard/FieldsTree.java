/*
 * Serves a lazily expanded web tree of a data dictionary's table groups, tables, field categories
 * and fields. getNodes reads the requested node id, whose dot-separated prefix tells the node
 * kind, and hands it to one of three private builders that query the dictionary and fill a
 * TreeNodeList. The ids each builder gives its child nodes ("G.group", "T.table",
 * "T.table.category", or a bare field name) are the ids getNodes later receives, so the builders
 * and the parser must keep the same scheme. An optional theme name, fixed at construction, is
 * applied to the group listing.
 */
package com.cyvonia.ezReport.model.wizard;

import com.cyvonia.ezReport.data.dict.DictException;
import com.cyvonia.ezReport.data.dict.IDataDict;
import com.cyvonia.ezReport.data.dict.TableAdapter;
import com.cyvonia.ezReport.data.dict.TableFieldCategory;
import com.cyvonia.ezReport.data.dict.TableFieldItem;
import com.cyvonia.ezReport.data.dict.TableGroup;
import com.cyvonia.ezReport.data.dict.TableGroupItem;
import com.cyvonia.ezReport.data.dict.TableItem;
import com.cyvonia.ezReport.data.dict.TableList;
import com.cyvonia.webtree.TreeNode;
import com.cyvonia.webtree.TreeNodeList;
import com.cyvonia.webtree.WebTreeImp;
import com.cyvonia.webtree.WebTreeInfo;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * 所有数据字段的树类
 *
 */
public class FieldsTree extends WebTreeImp implements
		Serializable {

	/**
	 * 数据字典对象。
	 */
	private IDataDict dataDict;
	
	/**
	 * 分析主题名称。
	 */
	private String themeName;
	
	/**
	 * 创建一个以指定的<code>IDataDict</code>为数据源的树对象。
	 * 
	 * @param dd 数据字典对象。
	 * @throws IllegalArgumentException 数据字典对象为<code>null</code>。
	 */
	public FieldsTree(IDataDict dd) {
		// Delegates with a null theme name, which the two-argument constructor accepts, leaving
		// themeName unset.
		this(dd, null);
	}
	
	/**
	 * 创建一个以指定的数据字典为数据源、所有分析主题范围是指定主题的树对象。
	 * 
	 * @param dd 数据字典对象。
	 * @param themeName 分析主题名称。
	 * @throws IllegalArgumentException 数据字典对象为<code>null</code>；
	 * 数据字典中不存在指定的主题。 
	 */
	public FieldsTree(IDataDict dd, String themeName) {
		if (dd == null)
			throw new IllegalArgumentException("数据字典对象为null！");
		this.dataDict = dd;
		// A null theme is allowed and leaves themeName null; it is still passed as is to
		// TableGroup.setTheme when groups are listed.
		if (themeName == null)
			return;
		// A theme missing from the dictionary is rejected. A DictException during the check also
		// rejects the theme, so the tree is never built without its requested scope.
		try {
			if (this.dataDict.getTheme(themeName) == null)
				throw new IllegalArgumentException("不存在名称为" + themeName
					+ "的分析主题！");
			this.themeName = themeName;
		} catch (DictException ex) {
			throw new IllegalArgumentException("无法检查名称为" + themeName
				+ "的分析主题！", ex);
		}
	}
	
	/* (non-JavaDoc)
	 * @see com.cyvonia.webtree.WebTreeImp#getNodes(java.lang.String, int, com.cyvonia.webtree.WebTreeInfo)
	 */
	public TreeNodeList getNodes(String nodeId, int maxNodes, WebTreeInfo wti) {
		TreeNodeList tnl = new TreeNodeList(maxNodes);
		// A null id yields an empty list, not null, unlike ParamsAndFiltersTree.getNodes.
		if (nodeId == null)
			return tnl;
		// The empty id is the invisible root; its children are the top-level groups and tables,
		// requested with a null group name.
		if (nodeId.equals(""))
			this.setNodeListForGroup(null, tnl);
		else {
			// The id is split on every dot and the part count picks the node kind: "G.sales" lists
			// group sales, "T.orders" lists table orders, and "T.orders.amounts" lists category
			// amounts of table orders.
			String[] nameParts = nodeId.split("\\.");
			// A one-part id, such as the bare name a field node carries, has no children, so the
			// list stays empty.
			if (nameParts.length == 1) {
				// do nothing
			} else if (nameParts.length == 2) {
				// A two-part id with any prefix other than "G" or "T" also returns an empty list.
				if ("G".equals(nameParts[0]))
					// 表分组节点
					this.setNodeListForGroup(nameParts[1], tnl);
				else if ("T".equals(nameParts[0]))
					// 数据表节点
					this.setNodeListForTable(nameParts[1], tnl);
			} else if (nameParts.length == 3) {
				if ("T".equals(nameParts[0]))
					// 字段分组节点
					this.setNodeListForFieldCategory(nameParts[1], nameParts[2],
						tnl);
			}
		}
		return tnl;
	}
	
	/**
	 * 设置指定根节点下面的子节点列表。
	 * 
	 * @param rootName 表分组名称。
	 * @param tnl 要设置的节点列表对象。
	 */
	private void setNodeListForGroup(String rootName, TreeNodeList tnl) {
		if (tnl == null)
			return;
		// 得到表分组根节点对象
		TableGroupItem tableRoot = null;
		// With a null rootName, tableRoot stays null and is passed to TableGroup as is; a
		// DictException on lookup is printed and also leaves it null.
		if (rootName != null)
			try {
				tableRoot = this.dataDict.getTableGroup(rootName);
			} catch (DictException ex) {
				ex.printStackTrace();
			}
		TableGroup tableGroup = new TableGroup(this.dataDict, tableRoot);
		try {
			// The theme is set before load() so that loading runs with it in place; a failure in
			// either step is printed and the method goes on with whatever the group holds.
			tableGroup.setTheme(this.themeName);
		} catch (DictException ex) {
			ex.printStackTrace();
		}
		if (!tableGroup.isLoaded())
			try {
				tableGroup.load();
			} catch (DictException ex) {
				ex.printStackTrace();
			}
		
		// 子表分组节点及其属性
		TreeNode nodeTGroup;
		Hashtable nodeTGroupAttr;
		// 数据表节点及其属性
		TreeNode nodeTable;
		Hashtable nodeTableAttr;
		
		// 加入子表分组
		TableGroupItem tableGroupItem;
		// Subgroup nodes are added before table nodes, so they come first in the list.
		for (int i = 0; i < tableGroup.size(); i++) {
			try {
				tableGroupItem = tableGroup.get(i).getGroupItem();
			} catch (DictException ex) {
				ex.printStackTrace();
				// A failure reading one subgroup ends the whole method, so neither the remaining
				// subgroups nor any table is added.
				return;
			}
			nodeTGroupAttr = new Hashtable();
			nodeTGroupAttr.put("nodeType", "tableGroup");
			// The "G." prefix is what getNodes recognises when this node is expanded, and the node
			// is marked as having children.
			nodeTGroup =
				new TreeNode("G." + tableGroupItem.getName(), tableGroupItem
					.getTitle(), true, nodeTGroupAttr, false);
			nodeTGroup.setHint("表分组:" + tableGroupItem.getName());
			tnl.addNode(nodeTGroup);
		}
		
		// 加入数据表
		TableList tableList = tableGroup.getTables();
		// A failed table load is printed and the loop below lists whatever the list holds.
		if (!tableList.isLoaded())
			try {
				tableList.load();
			} catch (DictException ex) {
				ex.printStackTrace();
			}
		TableItem tableItem;
		for (int i = 0; i < tableList.size(); i++) {
			tableItem = tableList.get(i).getTable();
			nodeTableAttr = new Hashtable();
			nodeTableAttr.put("nodeType", "table");
			// The "T." prefix routes a later expansion of this node to setNodeListForTable.
			nodeTable =
				new TreeNode("T." + tableItem.getName(), tableItem.getTitle(),
					true, nodeTableAttr, false);
			nodeTable.setHint("数据表:" + tableItem.getName());
			nodeTable.setNodeIconPath("resource/treeimgs/table.gif");
			nodeTable.setOpenNodePath("resource/treeimgs/table-open.gif");
			nodeTable
				.setSelectedNodePath("resource/treeimgs/table-selected.gif");
			tnl.addNode(nodeTable);
		}
	}
	
	/**
	 * 设置指定根节点下面的子节点列表，为所有的字段分组子节点和字段节点。
	 * 
	 * @param tableName 数据表名称。
	 * @param tnl 要设置的节点列表对象。
	 */
	private void setNodeListForTable(String tableName, TreeNodeList tnl) {
		if (tableName == null || tnl == null)
			return;
		// 得到数据表对象
		TableItem tableItem = null;
		try {
			tableItem = this.dataDict.getTable(tableName);
		} catch (DictException ex) {
			ex.printStackTrace();
		}
		// An unknown table, or a DictException during lookup, gives an empty list.
		if (tableItem == null)
			return;
		TableAdapter ta = new TableAdapter();
		ta.setDataDict(this.dataDict);
		ta.setTable(tableItem);
		if (!ta.isLoad())
			try {
				ta.load();
			} catch (DictException ex) {
				ex.printStackTrace();
			}
		
		// 加入所有字段分组
		TreeNode node;
		Hashtable nodeAttr;
		TableFieldCategory category;
		// The loop starts at 1 because category 0 holds all the table's fields, which are added
		// below as plain field nodes rather than as a category node.
		for (int i = 1; i < ta.getFieldCategoryCount(); i++) {
			category = ta.getFieldCategory(i);
			nodeAttr = new Hashtable();
			nodeAttr.put("nodeType", "category");
			nodeAttr.put("tableName", tableName);
			nodeAttr.put("tableTitle", tableItem.getTitle());
			// The three-part id "T.table.category" routes a later expansion to
			// setNodeListForFieldCategory.
			node = new TreeNode("T." + tableName + "." + category.getName(),
				category.getName(), true, nodeAttr, false);
			node.setHint("字段分组:" + category.getName());
			node.setNodeIconPath("resource/treeimgs/fdgroup.gif");
			node.setOpenNodePath("resource/treeimgs/fdgroup-open.gif");
			node
				.setSelectedNodePath("resource/treeimgs/fdgroup-selected.gif");
			tnl.addNode(node);
		}
		// 加入全表字段分组（第0个分组）中的所有字段
		category = ta.getFieldCategory(0);
		TableFieldItem fieldItem;
		for(int i = 0; i < category.size(); i++) {
			fieldItem = category.get(i);
			nodeAttr = new Hashtable();
			nodeAttr.put("nodeType", "field");
			nodeAttr.put("tableName", tableName);
			nodeAttr.put("tableTitle", tableItem.getTitle());
			nodeAttr.put("dataType", ReportWizard.dataType2String(fieldItem
				.getDataType()));
			// Field nodes are leaves with only the bare field name as id; the table travels in the
			// tableName attribute instead.
			node = new TreeNode(fieldItem.getName(), fieldItem.getTitle(),
				false, nodeAttr, false);
			node.setHint("数据字段:" + fieldItem.getName() + "(" +
				ReportWizard.dataType2String(fieldItem.getDataType()) + ")");
			node.setLeafNodePath("resource/treeimgs/field.gif");
			node.setSelectedNodePath("resource/treeimgs/field-selected.gif");
			tnl.addNode(node);
		}
	}
	
	/**
	 * 设置指定字段分组下面的字段列表。
	 * 
	 * @param tableName 字段所属数据表的名称。
	 * @param fieldCateName 字段分组的名称。
	 * @param tnl 要设置的节点列表对象。
	 */
	private void setNodeListForFieldCategory(String tableName, 
		String fieldCateName, TreeNodeList tnl) {
		if (tableName == null || fieldCateName == null || tnl == null)
			return;
		// 得到数据表对象
		TableItem tableItem = null;
		try {
			tableItem = this.dataDict.getTable(tableName);
		} catch (DictException ex) {
			ex.printStackTrace();
		}
		if (tableItem == null)
			return;
		TableAdapter ta = new TableAdapter();
		ta.setDataDict(this.dataDict);
		ta.setTable(tableItem);
		if (!ta.isLoad())
			try {
				ta.load();
			} catch (DictException ex) {
				ex.printStackTrace();
			}
		// 得到指定名称的字段分组
		TableFieldCategory category = ta.findFieldCategory(fieldCateName);
		if (category == null)
			return;
		
		// 加入该字段分组下面的所有字段
		TableFieldItem fieldItem;
		TreeNode node;
		Hashtable nodeAttr;
		for(int i = 0; i < category.size(); i++) {
			fieldItem = category.get(i);
			nodeAttr = new Hashtable();
			nodeAttr.put("nodeType", "field");
			nodeAttr.put("tableName", tableName);
			nodeAttr.put("tableTitle", tableItem.getTitle());
			nodeAttr.put("dataType", ReportWizard.dataType2String(fieldItem
				.getDataType()));
			// Unlike the whole-table fields, these nodes also record the category they were listed
			// under.
			nodeAttr.put("cateName", fieldCateName);
			node = new TreeNode(fieldItem.getName(), fieldItem.getTitle(),
				false, nodeAttr, false);
			node.setHint("数据字段:" + fieldItem.getName() + "(" +
				ReportWizard.dataType2String(fieldItem.getDataType()) + ")");
			node.setLeafNodePath("resource/treeimgs/field.gif");
			node.setSelectedNodePath("resource/treeimgs/field-selected.gif");
			tnl.addNode(node);
		}
	}
	
}
