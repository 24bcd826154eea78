/*
 * Turns one dictionary table into indexed lists of its fields, field categories and filters. load
 * fetches fields and filters from the dictionary, puts a count field first when the table names
 * one, and sorts the fields into categories. The count and index getters only read those lists, so
 * they return nothing until load has run.
 */
package com.cyvonia.ezReport.data.dict;

import com.cyvonia.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title: ezWork/ReportModel</p>
 *
 * <p>Description: 报表数据模型之表单适配器</p>
 * <p>主要用于将表单定义转换为可操作的形态，屏蔽存储结构</p>
 */
public class TableAdapter {

	private IDataDict dataDict;

	private TableItem table;

	private List fields = new ArrayList();
	private List filters = new ArrayList();
	private List fieldCategories = new ArrayList();
	private boolean isLoaded = false;
	// 是否显示隐藏字段
	private boolean showHidden = true;

	public TableAdapter() {
	}

	public TableAdapter(IDataDict dataDict, TableItem table) {
		this.dataDict = dataDict;
		this.table = table;
	}

	public TableAdapter(IDataDict dataDict, TableItem table, boolean showHidden) {
		this.dataDict = dataDict;
		this.table = table;
		this.showHidden = showHidden;
	}

	public void setDataDict(IDataDict dataDict) {
		this.dataDict = dataDict;
	}

	public IDataDict getDataDict() {
		return dataDict;
	}

	public void setShowHidden(boolean showHidden) {
		this.showHidden = showHidden;
	}

	public boolean getShowHidden() {
		return showHidden;
	}

	public void setTable(TableItem table) {
		this.table = table;
	}

	public TableItem getTable() {
		return table;
	}

	public boolean isLoad() {
		return isLoaded;
	}

	/**
	 * The lists are cleared first so that calling load again does not duplicate entries. If a
	 * dictionary call throws partway, the lists stay partly filled and isLoaded is false.
	 */
	public void load() throws DictException {
		isLoaded = false;
		fields.clear();
		filters.clear();
		fieldCategories.clear();
		TableFieldItem[] items = dataDict.getTableFields(table.getName());
		// 添加计数字段

		if (table != null && !StringUtils.isEmpty(table.getCalcField())) {
			// When the table names a calc field, a synthetic field with that name goes first. It
			// sits at index 0, and the dictionary fields follow from index 1 in dictionary order.
			TableFieldItem item = new TableFieldItem();
			item.setTitle("<计数字段>");
			item.setName(table.getCalcField());
			item.setDataType(5);
			item.setCalcField(true);
			fields.add(item);
		}

		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				fields.add(items[i]);
			}
		}

		// 添加默认字段类别

		fieldCategories.add(new TableFieldCategory());
		// 添加自定义字段类别

		for (int i = 0; i < getFieldCount(); i++) {
			TableFieldItem f = getField(i);
			// A null or empty category maps to index 0, the default category added just before.
			// Other names reuse the first category that matches ignoring case, or create a new
			// one. Example: "Sales", none, "sales" give the default with one field and "Sales"
			// with two.
			TableFieldCategory fc = findFieldCategory(f.getCategroy());
			if (fc == null) {
				fc = new TableFieldCategory(f.getCategroy());
				fieldCategories.add(fc);
			}
			fc.add(f);
		}

		TableFilterItem[] filterItems = dataDict.getTableFilters(table.getName());
		if (filterItems != null) {
			for (int i = 0; i < filterItems.length; i++) {
				filters.add(filterItems[i]);
			}
		}

		// Set only after fields, categories and filters are all filled, so isLoad tells whether
		// the lists are complete.
		isLoaded = true;
	}

	public int getFieldCount() {
		return fields.size();
	}

	public TableFieldItem getField(int index) {
		return (TableFieldItem) fields.get(index);
	}

	/**
	 * Matches names ignoring case and returns the first hit. A dictionary field named like the
	 * calc field is therefore shadowed by index 0; -1 when nothing matches.
	 */
	public int indexOfField(String name) {
		for (int i = 0; i < getFieldCount(); i++) {
			TableFieldItem item = getField(i);
			if (item.getName().equalsIgnoreCase(name))
				return i;
		}
		return -1;
	}

	public int getFieldCategoryCount() {
		return fieldCategories.size();
	}

	public TableFieldCategory getFieldCategory(int index) {
		return (TableFieldCategory) fieldCategories.get(index);
	}

	/**
	 * Returns 0 for a null or empty name once any category exists, and -1 before load.
	 */
	public int indexOfFieldCategory(String name) {
		if (name == null || name.length() == 0) {
			return fieldCategories.size() == 0 ? -1 : 0;
		}
		for (int i = 0; i < getFieldCategoryCount(); i++) {
			TableFieldCategory fc = getFieldCategory(i);
			if (name.equalsIgnoreCase(fc.getName())) {
				return i;
			}
		}
		return -1;
	}

	public TableFieldCategory findFieldCategory(String name) {
		int idx = indexOfFieldCategory(name);
		return (idx == -1) ? null : getFieldCategory(idx);
	}

	public int getFilterCount() {
		return filters.size();
	}

	public TableFilterItem getFilter(int index) {
		return (TableFilterItem) filters.get(index);
	}
}
