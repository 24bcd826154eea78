/*
 * Supplies the children of each node of a lazily expanded web tree over the data dictionary,
 * running from table groups down to tables, field categories and fields. getNodes parses the
 * requested node ID and dispatches on it. The empty ID lists the root group's subgroups and
 * tables, "G.name" lists a group's subgroups and tables, "T.name" lists a table's field categories
 * and uncategorised fields, and "T.table.category" lists that category's fields. Each call reads
 * the dictionary afresh through new TableGroup or TableAdapter objects, so only the dictionary and
 * the optional theme persist between calls. A DictException is printed and not rethrown, so the
 * caller gets whatever nodes were built before the failure.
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
 * 字段树类
 */

public class FieldsTree extends WebTreeImp implements Serializable {

	/**
	 * Required dictionary that every node lookup goes through.
	 */
	private IDataDict	dataDict;
	/**
	 * Set only after the constructor confirms the theme exists, and null otherwise; it is handed
	 * to TableGroup.setTheme on every group expansion.
	 */
	private String		themeName;

	public FieldsTree(IDataDict dataDict) {
		this(dataDict, null);
	}

	/**
	 * A null theme means no theme is applied. An unknown theme, or a dictionary error while
	 * checking it, throws.
	 */
	public FieldsTree(IDataDict dataDict, String themeName) {

		if (dataDict == null)
			throw new IllegalArgumentException("数据字典对象为null！");

		this.dataDict = dataDict;

		if (themeName == null)
			return;

		try {
			if (this.dataDict.getTheme(themeName) == null)
				throw new IllegalArgumentException("不存在名称为" + themeName + "的分析主题！");

			this.themeName = themeName;

		} catch (DictException e) {
			//数据字典出错
			throw new IllegalArgumentException("无法检查名称为" + themeName + "的分析主题！", e);
		}

	}

	/**
	 * The returned list is a fresh one and never null: a null ID, or an ID matching none of the
	 * patterns, gives an empty list. IDs are split on '.', so "T.orders.Dates" gives three parts
	 * and lists category Dates of table orders.
	 */
	public TreeNodeList getNodes(String nodeID, int search_key, WebTreeInfo webTreeInfo) {

		TreeNodeList nodeList = new TreeNodeList(search_key);

		if (nodeID == null)
			return nodeList;

		if (nodeID.equals("")) {
			//加入根结点
			setNodeListForGroup(null, nodeList);

		} else {

			String[] elements = nodeID.split("\\.");

			// A single-part ID, such as the bare field name that field nodes use as their ID,
			// yields no children.
			if (elements.length == 1) {
				;

			} else if (elements.length == 2) {
				
				if ("G".equals(elements[0])) {
					//表分组根结点或表分组结点
					setNodeListForGroup(elements[1], nodeList);

				} else if ("T".equals(elements[0])) {
					//数据表结点
					setNodeListForTable(elements[1], nodeList);

				}

			} else if (elements.length == 3) {

				if ("T".equals(elements[0]))
					//字段分组结点
					setNodeListForFieldCategory(elements[1], elements[2], nodeList);

			}

		}

		return nodeList;

	}

	/**
	 * Adds the subgroups of the named group first, then its tables. A null name builds the group
	 * from a null item, which is how getNodes asks for the root.
	 */
	private void setNodeListForGroup(String groupName, TreeNodeList nodeList) {

		if (nodeList == null)
			return;

		TableGroupItem groupItem = null;
		if (groupName != null) {
			try {
				groupItem = dataDict.getTableGroup(groupName);
			} catch (DictException e) {
				//数据字典错误
				e.printStackTrace();
			}
		}

		// The theme is applied before the group is loaded. A failure in either step is only
		// printed, and the loops below then run on whatever the group holds.
		TableGroup tableGroup = new TableGroup(dataDict, groupItem, false);
		try {
			tableGroup.setTheme(themeName);
		} catch (DictException e1) {
			e1.printStackTrace();
		}
		if (!tableGroup.isLoaded()) {
			try {
				tableGroup.load();
			} catch (DictException e) {
				//数据字典错误
				e.printStackTrace();
			}
		}

		Hashtable attributes = null;
		TreeNode node = null;
		TableGroup subGroup = null;
		TableGroupItem subGroupItem = null;
		TableItem tableItem = null;
		for (int i = 0; i < tableGroup.size(); i++) {
			try {
				subGroup = tableGroup.get(i);
			} catch (DictException e) {
				//数据字典错误
				e.printStackTrace();
				// A failing subgroup fetch ends the whole method, so the remaining subgroups and
				// every table of this group are left out.
				return;
			}

			subGroupItem = subGroup.getGroupItem();
			attributes = new Hashtable();
			attributes.put("nodeType", "tableGroup");

			// Group IDs take the form "G.<name>", which getNodes later splits back into the group
			// name to expand that group.
			node = new TreeNode("G." + subGroupItem.getName(), subGroupItem.getTitle(), true, attributes, false);
			node.setHint("表分组:" + subGroupItem.getName());

			nodeList.addNode(node);

		}

		TableList tableList = tableGroup.getTables();
		if (!tableList.isLoaded()) {
			try {
				tableList.load();
			} catch (DictException e) {
				//数据字典错误
				e.printStackTrace();
			}
		}

		attributes = null;
		node = null;
		for (int i = 0; i < tableList.size(); i++) {
			tableItem = tableList.get(i).getTable();
			attributes = new Hashtable();
			attributes.put("nodeType", "table");

			// Table IDs take the form "T.<name>", which getNodes routes to setNodeListForTable.
			node = new TreeNode("T." + tableItem.getName(), tableItem.getTitle(), true, attributes, false);
			node.setHint("数据表:" + tableItem.getName());
			//设置数据表结点图标的路径
			node.setNodeIconPath("resource/treeimgs/table.gif");
			node.setOpenNodePath("resource/treeimgs/table-open.gif");
			node.setSelectedNodePath("resource/treeimgs/table-selected.gif");

			nodeList.addNode(node);

		}

	}

	/**
	 * Lists the table's categories after the first as expandable nodes, then lists the fields of
	 * category 0 directly as leaves. Nothing is added if the table lookup fails or returns null.
	 */
	private void setNodeListForTable(String tableName, TreeNodeList nodeList) {

		if (tableName == null || nodeList == null)
			return;

		TableItem tableItem = null;
		try {
			tableItem = dataDict.getTable(tableName);
		} catch (DictException e) {
			//数据字典错误
			e.printStackTrace();
		}
		if (tableItem == null)
			return;

		TableAdapter tableAdapter = new TableAdapter();
		tableAdapter.setDataDict(dataDict);
		tableAdapter.setTable(tableItem);
		if (!tableAdapter.isLoad()) {
			try {
				tableAdapter.load();
			} catch (DictException e) {
				//数据字典错误
				e.printStackTrace();
			}
		}

		Hashtable attributes = null;
		TreeNode node = null;
		TableFieldCategory category = null;
		// The loop starts at 1 because category 0 gets no node of its own; its fields are added by
		// the loop below. With three categories, only indexes 1 and 2 become category nodes.
		for (int i = 1; i < tableAdapter.getFieldCategoryCount(); i++) {
			category = tableAdapter.getFieldCategory(i);
			attributes = new Hashtable();
			attributes.put("nodeType", "category");
			attributes.put("tableName", tableName);
			attributes.put("tableTitle", tableItem.getTitle());

			// Category IDs append the category name to the table ID, as in "T.orders.Dates", the
			// three-part form that getNodes sends to setNodeListForFieldCategory. The category
			// name also serves as the node's label.
			node = new TreeNode("T." + tableName + "." + category.getName(), category.getName(), true, attributes, false);
			node.setHint("字段分组:" + category.getName());
			node.setNodeIconPath("resource/treeimgs/fdgroup.gif");
			node.setOpenNodePath("resource/treeimgs/fdgroup-open.gif");
			node.setSelectedNodePath("resource/treeimgs/fdgroup-selected.gif");

			nodeList.addNode(node);

		}

		category = tableAdapter.getFieldCategory(0);
		TableFieldItem field = null;
		for (int i = 0; i < category.size(); i++) {
			field = category.get(i);
			attributes = new Hashtable();
			attributes.put("nodeType", "field");
			attributes.put("tableName", tableName);
			attributes.put("tableTitle", tableItem.getTitle());
			attributes.put("dataType", ReportWizard.dataType2String(field.getDataType()));
			// The value is "true" only for the field whose name equals the table's calc field, and
			// "false" otherwise.
			attributes.put("isCalcField", (field.getName().equals(tableItem.getCalcField())) ? "true" : "false");

			node = new TreeNode(field.getName(), field.getTitle(), false, attributes, false);
			//设置字段结点描述
			node.setHint("数据字段:" + field.getName() + "(" + ReportWizard.dataType2String(field.getDataType()) + ")");
			//设置字段结点图标的路径
			node.setLeafNodePath("resource/treeimgs/field.gif");
			node.setSelectedNodePath("resource/treeimgs/field-selected.gif");

			nodeList.addNode(node);

		}

	}

	/**
	 * Lists the fields of one named category of a table and tags each field with cateName. An
	 * unknown table or category adds nothing.
	 */
	private void setNodeListForFieldCategory(String tableName, String categoryName, TreeNodeList nodeList) {

		if (tableName == null || categoryName == null || nodeList == null)
			return;

		TableItem tableItem = null;
		try {
			tableItem = dataDict.getTable(tableName);
		} catch (DictException e) {
			//数据字典错误
			e.printStackTrace();
		}
		if (tableItem == null)
			return;

		TableAdapter tableAdapter = new TableAdapter();
		tableAdapter.setDataDict(dataDict);
		tableAdapter.setTable(tableItem);
		if (!tableAdapter.isLoad()) {
			try {
				tableAdapter.load();
			} catch (DictException e) {
				//数据字典错误
				e.printStackTrace();
			}
		}

		// Matches the category name carried in the three-part category node ID.
		TableFieldCategory category = tableAdapter.findFieldCategory(categoryName);
		if (category == null)
			return;

		Hashtable attributes = null;
		TreeNode node = null;
		TableFieldItem field = null;
		for (int i = 0; i < category.size(); i++) {
			field = category.get(i);
			attributes = new Hashtable();
			attributes.put("nodeType", "field");
			attributes.put("tableName", tableName);
			attributes.put("tableTitle", tableItem.getTitle());
			attributes.put("dataType", ReportWizard.dataType2String(field.getDataType()));
			attributes.put("cateName", categoryName);

			node = new TreeNode(field.getName(), field.getTitle(), false, attributes, false);
			//设置字段结点描述
			node.setHint("数据字段:" + field.getName() + "(" + ReportWizard.dataType2String(field.getDataType()) + ")");
			//设置字段结点图标的路径
			node.setLeafNodePath("resource/treeimgs/field.gif");
			node.setSelectedNodePath("resource/treeimgs/field-selected.gif");

			nodeList.addNode(node);

		}

	}

}
