/*
 * Serves a two-root web tree: one root lists the fields already chosen in the report's business
 * model, the other lists the dictionary's predefined filters. Both listings depend on
 * currentTable, which setCurrentTable can change between requests, so the same node id can yield
 * different children after the table switches. getNodes builds the roots for the empty id and
 * fills each root's children on demand, looking field titles and types up in the data dictionary.
 */
package com.cyvonia.ezReport.model.wizard;

import com.cyvonia.ezReport.data.dict.DictException;
import com.cyvonia.ezReport.data.dict.IDataDict;
import com.cyvonia.ezReport.data.dict.TableFieldItem;
import com.cyvonia.ezReport.data.dict.TableFilterItem;
import com.cyvonia.ezReport.model.BusinessModel;
import com.cyvonia.ezReport.model.ZBItem;
import com.cyvonia.ezReport.model.ZBList;
import com.cyvonia.webtree.TreeNode;
import com.cyvonia.webtree.TreeNodeList;
import com.cyvonia.webtree.WebTreeImp;
import com.cyvonia.webtree.WebTreeInfo;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * 已选字段/预定义过滤条件树。
 *
 */
public class ParamsAndFiltersTree extends WebTreeImp implements  Serializable {

	/**
	 * 已选字段根节点的ID。
	 */
	public static String fieldsRootId = "fields";
	
	/**
	 * 已选字段根节点的名称。
	 */
	public static String fieldsRootName = "已选字段";
	
	/**
	 * 预定义过滤公式根节点的ID。
	 */
	public static String filtersRootId = "filters";
	
	/**
	 * 预定义过滤公式根节点的名称。
	 */
	public static String filtersRootName = "预置过滤条件";
	
	/**
	 * 数据字典对象。
	 */
	private IDataDict dataDict;
	
	/**
	 * 树对象正指向的当前表的名称。
	 */
	private String currentTable;

	/**
	 * 报表的业务模型对象。
	 */
	private BusinessModel model;
	
	/**
	 * 创建一个根据当前表和数据字典显示所有参数和在此表上的累加过滤公式的树对象。
	 * 
	 * @param dd 数据字典对象。
	 * @param currentTable 树对象正指向的当前表名称。
	 * @param model 报表的业务模型对象。
	 * @throws IllegalArgumentException 数据字典对象或业务模型对象为null。
	 */
	public ParamsAndFiltersTree(IDataDict dd, String currentTable,
		BusinessModel model) {
		super();
		if (dd == null)
			throw new IllegalArgumentException("数据字典对象为null！");
		if (model == null)
			throw new IllegalArgumentException("报表业务模型为null！");
		this.dataDict = dd;
		// currentTable may be null here; then the fields root lists every chosen field and the
		// filters root lists nothing.
		this.currentTable = currentTable;
		this.model = model;
	}
	
	/**
	 * 设置树对象正指向的当前表。
	 * 
	 * @param tableName 当前表名称。
	 * @throws IllegalArgumentException 表名称为null。
	 */
	public void setCurrentTable(String tableName) {
		if (tableName == null)
			throw new IllegalArgumentException("表名称为null！");
		this.currentTable = tableName;
	}
	
	/**
	 * 返回树对象正指向的当前表。
	 * 
	 * @return 树对象正指向的当前表的名称。
	 */
	public String getCurrentTable() {
		return this.currentTable;
	}

	/* (non-JavaDoc)
	 * @see com.cyvonia.webtree.WebTreeImp#getNodes(java.lang.String, int, com.cyvonia.webtree.WebTreeInfo)
	 */
	public TreeNodeList getNodes(String nodeId, int maxNodes, WebTreeInfo wtf) {
		// A null id yields null rather than an empty list.
		if (nodeId == null)
			return null;
		TreeNodeList nodeList = new TreeNodeList(maxNodes);
		ZBList zbList;
		TableFieldItem tfItem = null;
		TreeNode node;
		if (nodeId.equals("")) {
			// 添加根节点
			Hashtable nodeAttr;
			nodeAttr = new Hashtable();
			nodeAttr.put("nodeType", "fieldsRoot");
			// The root nodes carry the current table, when set, in their tableName attribute.
			if (this.currentTable != null)
				nodeAttr.put("tableName", this.currentTable);
			// The ids fieldsRootId and filtersRootId are the values this method later matches to
			// expand each root.
			node = new TreeNode(this.fieldsRootId, this.fieldsRootName, true,
				nodeAttr, false);
			nodeList.addNode(node);
			nodeAttr = new Hashtable();
            nodeAttr.put("nodeType", "filtersRoot");
            if (this.currentTable != null)
                nodeAttr.put("tableName", this.currentTable);
			node = new TreeNode(this.filtersRootId, this.filtersRootName, true,
				nodeAttr, false);
			nodeList.addNode(node);
		} else if (nodeId.equals(this.fieldsRootId)) {
			// 添加当前表下面的所有设置的参数
			if (this.currentTable == null)
				zbList = this.model.getZbList();
			else {
				// Only chosen fields of the current table are kept: with fields from tables A and
				// B and currentTable "A", just A's fields are listed.
				zbList = new ZBList();
				ZBList paramZbList = this.model.getZbList();
				ZBItem pzb;
				for (int i = 0; i < paramZbList.getCount(); i++) {
					pzb = paramZbList.getZb(i);
					if (this.currentTable.equals(pzb.getTableName()))
						zbList.add(pzb);
				}
			}
			ZBItem pzItem;
			Hashtable nodeAttr;
			String typeName;
			for (int i = 0; i < zbList.getCount(); i++) {
				pzItem = zbList.getZb(i);
				tfItem = null;
				try {
					tfItem = this.dataDict.getTableField(pzItem.getTableName(),
						pzItem.getFieldName());
				} catch (DictException ex) {
					ex.printStackTrace();
				}
				// A field the dictionary cannot find, or whose lookup fails, is skipped without a
				// node.
				if (tfItem == null)
					continue;
				nodeAttr = new Hashtable();
				nodeAttr.put("nodeType", "field");
				nodeAttr.put("tableName", pzItem.getTableName());
				// 按字段数据类型编号确定类型名称
				switch (tfItem.getDataType()) {
				case 1:
					typeName = "boolean";
					break;
				case 2:
					typeName = "datatime";
					break;
				case 3:
					typeName = "double";
					break;
				case 5:
					typeName = "integer";
					break;
				case 6:
					typeName = "string";
					break;
				default:
					typeName = null;
				}
				if (typeName != null)
					nodeAttr.put("dataType", typeName);
				// The node id is the bare field name; which table it belongs to is told only by
				// the tableName attribute.
				node = new TreeNode(pzItem.getFieldName(), tfItem.getTitle(),
					false, nodeAttr, false);
				nodeList.addNode(node);
			}
		} else if (nodeId.equals(this.filtersRootId)) {
			// 添加当前表下面的所有累加过滤条件
			TableFilterItem[] filterArray = null;
			try {
				// With no current table the filters root has no children.
				if (this.currentTable != null)
					filterArray = this.dataDict.getTableFilters(this.currentTable);
			} catch (DictException ex) {
				ex.printStackTrace();
			}
			if (filterArray == null)
				return nodeList;
			Hashtable nodeAttr;
			for (int i = 0; i < filterArray.length; i++) {
			    nodeAttr = new Hashtable();
			    nodeAttr.put("nodeType", "filter");
			    nodeAttr.put("tableName", this.currentTable);
				// Each filter node uses the filter's GUID as its id, the same kind of value
				// FormulationSendServlet matches against its guid parameter.
				node = new TreeNode(filterArray[i].getGuid(), filterArray[i]
					.getTitle(), false, nodeAttr, false);
				nodeList.addNode(node);
			}
		}
		return nodeList;
	}

}
