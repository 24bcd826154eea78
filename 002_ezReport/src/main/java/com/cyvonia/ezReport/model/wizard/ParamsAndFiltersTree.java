/*
 * Supplies a two-level web tree for the report wizard, with one fixed root for fields and one for
 * a table's preset filters. getNodes answers the empty ID with both roots, the fields root ID with
 * field leaves and the filters root ID with filter leaves, reading the dictionary on every call.
 * The current table can be changed between calls and decides where the nodes come from. With a
 * table set, fields and filters come from that table; with none, fields come from the report
 * model's ZB list and no filters are listed.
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

public class ParamsAndFiltersTree extends WebTreeImp implements Serializable {

	//已选字段树根结点编号
	public static String	fieldsRootId	= "fields";
	//已选字段树根结点名称
	public static String	fieldsRootName	= "已选字段";

	//预置过滤条件树根结点编号
	public static String	filtersRootId	= "filters";
	//预置过滤条件树根结点名称
	public static String	filtersRootName	= "预置过滤条件";

	//数据字典
	private IDataDict		dataDict;
	//当前表格名称
	private String			currentTable;
	//当前报表业务模型
	private BusinessModel	model;

	/**
	 * currentTable may be null here, but setCurrentTable rejects null, so only a tree built
	 * without a table can show model-driven fields.
	 */
	public ParamsAndFiltersTree(IDataDict dataDict, String currentTable, BusinessModel model) {

		if (dataDict == null)
			throw new IllegalArgumentException("数据字典对象为null！");

		if (model == null)
			throw new IllegalArgumentException("报表业务模型为null！");

		this.dataDict = dataDict;
		this.currentTable = currentTable;
		this.model = model;

	}

	public void setCurrentTable(String currentTable) {

		if (currentTable == null)
			throw new IllegalArgumentException("表名称为null！");

		this.currentTable = currentTable;
	}

	public String getCurrentTable() {

		return currentTable;

	}

	/**
	 * A null ID returns null rather than an empty list; an unrecognised ID returns an empty list.
	 */
	public TreeNodeList getNodes(String nodeID, int search_key, WebTreeInfo webTreeInfo) {

		if (nodeID == null)
			return null;

		TreeNodeList nodeList = new TreeNodeList(search_key);

		Hashtable attributes = null;

		if (nodeID.equals("")) {
			attributes = new Hashtable();
			attributes.put("nodeType", "fieldsRoot");
			
			if (currentTable != null)
				attributes.put("tableName", currentTable);
			
			nodeList.addNode(new TreeNode(fieldsRootId, fieldsRootName, true, attributes, false));
			
			attributes = new Hashtable();
			attributes.put("nodeType", "filtersRoot");
			
			if (currentTable != null)
				attributes.put("tableName", currentTable);
			
			nodeList.addNode(new TreeNode(filtersRootId, filtersRootName, true, attributes, false));

		} else if (nodeID.equals(fieldsRootId)) {
			//已选字段

			TableFieldItem[] fields = null;
			// With no current table, each ZB item is resolved by its own table and field name, so
			// fields from several tables can appear. An entry stays null if its lookup throws.
			if (currentTable == null) {
				ZBList zbList = model.getZbList();
				fields = new TableFieldItem[zbList.getCount()];
				ZBItem zb = null;
				for (int i = 0; i < zbList.getCount(); i++) {
					zb = zbList.getZb(i);
					try {
						fields[i] = dataDict.getTableField(zb.getTableName(), zb.getFieldName());
					} catch (DictException e) {
						//数据字典错误
						e.printStackTrace();
					}
				}
			} else {
				try {
					fields = dataDict.getTableFields(currentTable);
				} catch (DictException e) {
					//数据字典错误
					e.printStackTrace();
				}
			}
			if (fields == null)
				return nodeList;

			String dataTypeStr = null;
			for (int i = 0; i < fields.length; i++) {
				// A field the dictionary does not know, such as a table's calc field, is not shown.
				if (fields[i] == null)
					continue;
				attributes = new Hashtable();
				attributes.put("nodeType", "field");
				//Hashtable不接受null值
				if (currentTable != null)
					attributes.put("tableName", currentTable);

				dataTypeStr = null;
				// Maps numeric data type codes to the dataType attribute string; code 3 gives
				// "double", and an unlisted code leaves dataType out entirely.
				switch (fields[i].getDataType()) {
					case 1:
						dataTypeStr = "boolean";
						break;
					case 3:
						dataTypeStr = "double";
						break;
					case 6:
						dataTypeStr = "string";
						break;
					case 2:
						dataTypeStr = "datatime";
						break;
					case 5:
						dataTypeStr = "integer";
						break;
					default:
						break;
				}
				if (dataTypeStr != null)
					attributes.put("dataType", dataTypeStr);

				nodeList.addNode(new TreeNode(fields[i].getName(), fields[i].getTitle(), false, attributes, false));
			}

		} else if (nodeID.equals(filtersRootId)) {
			//预置过滤条件

			TableFilterItem[] filters = null;
			try {
				// Filters are read only when a table is set, so without one filters stays null and
				// the filters root has no children.
				if(currentTable!=null)
					filters = dataDict.getTableFilters(currentTable);
			} catch (DictException e) {
				//数据字典错误
				e.printStackTrace();
			}
			if (filters == null)
				return nodeList;

			for (int i = 0; i < filters.length; i++) {
				attributes = new Hashtable();
				attributes.put("nodeType", "filter");
				// currentTable is non-null here because filters is only assigned when it is, which
				// matters since Hashtable rejects null values.
				attributes.put("tableName", currentTable);

				// Filter nodes use the filter GUID as their ID and the title as their label.
				nodeList.addNode(new TreeNode(filters[i].getGuid(), filters[i].getTitle(), false, attributes, false));
			}

		}

		return nodeList;

	}

}
