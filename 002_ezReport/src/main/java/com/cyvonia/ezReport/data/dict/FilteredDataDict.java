/*
 * Wraps another data dictionary and hides the themes, tables, table groups and fields that a
 * filter rejects. Each lookup is passed to the wrapped dictionary. Results of those four kinds are
 * then checked one by one with checkTheme, checkTable, checkTableGroup or checkField. Calibers,
 * caliber entries, enum dictionaries, relations and table filters come back unchanged. Every add,
 * delete, exchange and update method throws DictException, so this view never changes anything,
 * and both the dictionary and the filter must be set before the first lookup.
 */
package com.cyvonia.ezReport.data.dict;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title: ezWork/ReportModel</p>
 *
 * <p>Description: 报表数据模型之数据字典</p>
 *
 */
public class FilteredDataDict implements IDataDict {

	/**
	 * The source of every lookup; this class keeps no data of its own.
	 */
	private IDataDict dataDict;

	/**
	 * Consulted on every filtered lookup, so a new filter given through setFilter takes effect on
	 * the next call.
	 */
	private IDataDictFilter filter;

	/**
	 * Leaves both dictionary and filter null; setDataDict and setFilter must be called before any
	 * lookup.
	 */
	public FilteredDataDict() {

	}

	public FilteredDataDict(IDataDict dataDict, IDataDictFilter filter) {
		this.dataDict = dataDict;
		this.filter = filter;
	}

	public void setDataDict(IDataDict dataDict) {
		this.dataDict = dataDict;
	}

	public IDataDict getDataDict() {
		return dataDict;
	}

	public void setFilter(IDataDictFilter filter) {
		this.filter = filter;
	}

	public IDataDictFilter getFilter() {
		return filter;
	}
	
	/**
	 * Calibers are not filtered: the wrapped dictionary's result is returned as is.
	 */
	public CaliberItem getCaliber(String caliberName) throws DictException {
		return dataDict.getCaliber(caliberName);
	}

	/**
	 * A theme comes back only when the wrapped dictionary finds it and the filter accepts it. A
	 * missing theme and a rejected theme both give null, so callers cannot tell them apart.
	 */
	public AnalysisTheme getTheme(String name) throws DictException {
		AnalysisTheme theme = dataDict.getTheme(name);
		if (theme == null)
			return null;
		if (filter.checkTheme(theme)) {
			return theme;
		}
		return null;
	}

	public AnalysisTheme[] getThemes() throws DictException {
		AnalysisTheme[] items = dataDict.getThemes();
		// A null or empty array is handed back without consulting the filter, so null stays null
		// rather than becoming an empty array.
		if (items == null || items.length == 0) {
			return items;
		}
		// Kept items stay in source order. For example, themes [A, B, C] with B rejected come back
		// as [A, C], in a new array even when nothing is dropped.
		List list = new ArrayList();
		for (int i = 0; i < items.length; i++) {
			if (filter.checkTheme(items[i])) {
				list.add(items[i]);
			}
		}
		// toArray with a zero-length typed array returns a new array of the right element type,
		// sized to the kept items.
		return (AnalysisTheme[])list.toArray(new AnalysisTheme[0]);
	}

	/**
	 * Caliber entries, like the enum dictionaries and relations below, pass through unfiltered.
	 */
	public CaliberEntryItem[] getCaliberEntrys(String caliberGuid) throws DictException {
		return dataDict.getCaliberEntrys(caliberGuid);
	}

	public CaliberEntryItem getCaliberEntry(String entryGuid) throws DictException {
		return dataDict.getCaliberEntry(entryGuid);
	}

	public CaliberItem[] getCalibers() throws DictException {
		return dataDict.getCalibers();
	}

	public EnumDictItem getEnumDict(String name) throws DictException {
		return dataDict.getEnumDict(name);
	}

	public EnumDictItem[] getEnumDicts() throws DictException {
		return dataDict.getEnumDicts();
	}

	public RelationItem getRelation(String guid) throws DictException {
		return dataDict.getRelation(guid);
	}

	public RelationItem getRelation(String mainTable, String subTable) throws
			DictException {
		return dataDict.getRelation(mainTable, subTable);
	}

	public RelationItem[] getRelations() throws DictException {
		return dataDict.getRelations();
	}

	/**
	 * Same rule as getTheme: a table the wrapped dictionary lacks and a table the filter rejects
	 * both give null.
	 */
	public TableItem getTable(String tableName) throws DictException {
		TableItem table = dataDict.getTable(tableName);
		if (table == null)
			return null;
		if (filter.checkTable(table)) {
			return table;
		}
		return null;
	}

	/**
	 * The field is checked together with tableName, so the filter can accept a field name in one
	 * table and reject the same name in another.
	 */
	public TableFieldItem getTableField(String tableName,String fieldName) throws
			DictException {
		TableFieldItem field = dataDict.getTableField(tableName,fieldName);
		if(field==null) return null;
		if (filter.checkField(tableName, field)) {
			return field;
		}
		return null;
	}

	/**
	 * Works like getThemes: null or empty input is returned unchanged; otherwise a new array of
	 * the accepted fields, in source order.
	 */
	public TableFieldItem[] getTableFields(String tableName) throws DictException {
		TableFieldItem[] items = dataDict.getTableFields(tableName);
		if (items == null || items.length == 0) {
			return items;
		}
		List list = new ArrayList();
		for (int i = 0; i < items.length; i++) {
			if (filter.checkField(tableName,items[i])) {
				list.add(items[i]);
			}
		}
		return (TableFieldItem[])list.toArray(new TableFieldItem[0]);
	}

	/**
	 * Table filters are not checked, and they are returned even for a table that getTable would
	 * hide.
	 */
	public TableFilterItem[] getTableFilters(String tableName) throws
			DictException {
		return dataDict.getTableFilters(tableName);
	}

	/**
	 * Drops each table that checkTable rejects; getTablesByGroup applies the same check to one
	 * group's tables.
	 */
	public TableItem[] getTables() throws DictException {
		TableItem[] items = dataDict.getTables();
		if (items == null || items.length == 0) {
			return items;
		}
		List list = new ArrayList();
		for (int i = 0; i < items.length; i++) {
			if (filter.checkTable(items[i])) {
				list.add(items[i]);
			}
		}
		return (TableItem[])list.toArray(new TableItem[0]);
	}

	/**
	 * Each returned group is checked on its own, but the parent named by pGuid is not. Children of
	 * a hidden group are therefore still listed when asked for by its guid.
	 */
	public TableGroupItem[] getTableGroups(String pGuid) throws DictException {
		TableGroupItem[] items = dataDict.getTableGroups(pGuid);
		if (items == null || items.length == 0) {
			return items;
		}
		List list = new ArrayList();
		for (int i = 0; i < items.length; i++) {
			if (filter.checkTableGroup(items[i])) {
				list.add(items[i]);
			}
		}
		return (TableGroupItem[])list.toArray(new TableGroupItem[0]);
	}

	/**
	 * A single group comes back only when it is found and accepted; otherwise the result is null.
	 */
	public TableGroupItem getTableGroup(String guid) throws DictException {
		TableGroupItem item = dataDict.getTableGroup(guid);
		if (item == null)
			return null;
		if (filter.checkTableGroup(item)) {
			return item;
		}
		return null;
	}

	/**
	 * Only the tables are checked, not the group itself, so a hidden group's accepted tables are
	 * still returned.
	 */
	public TableItem[] getTablesByGroup(String guid) throws DictException {
		TableItem[] items = dataDict.getTablesByGroup(guid);
		if (items == null || items.length == 0) {
			return items;
		}
		List list = new ArrayList();
		for (int i = 0; i < items.length; i++) {
			if (filter.checkTable(items[i])) {
				list.add(items[i]);
			}
		}
		return (TableItem[])list.toArray(new TableItem[0]);

	}

	/**
	 * Throws instead of adding. Every mutator from here to the end of the class throws the same
	 * way and leaves the wrapped dictionary unchanged.
	 */
	public void addAnalysisThemes(AnalysisTheme item) throws DictException {
		throw new DictException("尚未支持！");
	}

	public void addCaliber(CaliberItem item) throws DictException {
		throw new DictException("尚未支持！");
	}

	public void addCaliberEntry(String caliberGuid, CaliberEntryItem entry) throws
			DictException {
		throw new DictException("尚未支持！");
	}

	public void addEnumDict(EnumDictItem item) throws DictException {
		throw new DictException("尚未支持！");
	}

	public void addRelation(RelationItem item) throws DictException {
		throw new DictException("尚未支持！");
	}

	public void addTable(TableItem item) throws DictException {
		throw new DictException("尚未支持！");
	}

	public void addTableField(String tableGuid, TableFieldItem field) throws
			DictException {
		throw new DictException("尚未支持！");

	}

	public void addTableFilter(String tableGuid, TableFilterItem filter) throws
			DictException {
		throw new DictException("尚未支持！");
	}

	public void addTableGroup(TableGroupItem item) throws DictException {
		throw new DictException("尚未支持！");
	}

	public void addTableToGroup(String tableGuid, String tgrpGuid) throws
			DictException {
		throw new DictException("尚未支持！");
	}

	public void delAnalysisThemes(String guid) throws DictException {
		throw new DictException("尚未支持！");
	}

	public void delCaliberByGuid(String guid) throws DictException {
		throw new DictException("尚未支持！");
	}

	public void delCaliberByName(String name) throws DictException {
		throw new DictException("尚未支持！");
	}

	public void delCaliberEntry(String guid) throws DictException {
		throw new DictException("尚未支持！");
	}

	public void delCaliberEntrys(String guid) throws DictException {
		throw new DictException("尚未支持！");

	}

	public void delEnumDictByGuid(String guid) throws DictException {
		throw new DictException("尚未支持！");
	}

	public void delEnumDictByName(String name) throws DictException {
		throw new DictException("尚未支持！");
	}

	public void delRelationByGuid(String guid) throws DictException {
		throw new DictException("尚未支持！");
	}

	public void delRelationByName(String name) throws DictException {
		throw new DictException("尚未支持！");
	}

	public void delTableByGuid(String guid) throws DictException {
		throw new DictException("尚未支持！");
	}

	public void delTableByName(String name) throws DictException {
		throw new DictException("尚未支持！");
	}

	public void delTableFieldByGuid(String guid) throws DictException {
		throw new DictException("尚未支持！");
	}

	public void delTableFieldByName(String tableGuid, String fieldName) throws
			DictException {
		throw new DictException("尚未支持！");
	}

	public void delTableFields(String tableGuid) throws DictException {
		throw new DictException("尚未支持！");
	}

	public void delTableFilter(String tableGuid) throws DictException {
		throw new DictException("尚未支持！");
	}

	public void delTableFilters(String tableName) throws DictException {
		throw new DictException("尚未支持！");
	}

	public void delTableGroupByGuid(String guid) throws DictException {
		throw new DictException("尚未支持！");
	}

	public void exchangeAnalysisThemes(String guid1, String guid2) throws
			DictException {
		throw new DictException("尚未支持！");
	}

	public void exchangeCaliber(String guid1, String guid2) throws DictException {
		throw new DictException("尚未支持！");
	}

	public void exchangeCaliberEntry(String guid1, String guid2) throws
			DictException {
		throw new DictException("尚未支持！");
	}

	public void exchangeEnumDict(String guid1, String guid2) throws DictException {
		throw new DictException("尚未支持！");
	}

	public void exchangeRelation(String guid1, String guid2) throws DictException {
		throw new DictException("尚未支持！");
	}

	public void exchangeTableFields(String guid1, String guid2) throws
			DictException {
		throw new DictException("尚未支持！");
	}

	public void exchangeTableFilters(String guid1, String guid2) throws
			DictException {
		throw new DictException("尚未支持！");
	}

	public void exchangeTableGroups(String guid1, String guid2) throws
			DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * Both overloads of exchangeTables throw, with or without a group guid.
	 */
	public void exchangeTables(String guid1, String guid2, String tableGrouop) throws
			DictException {
		throw new DictException("尚未支持！");
	}

	public void exchangeTables(String guid1, String guid2) throws DictException {
		throw new DictException("尚未支持！");
	}

	public void removeTableFromGroup(String tableGuid, String tgrpGuid) throws
			DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * Updates throw too; the wrapped dictionary returned by getDataDict is not touched.
	 */
	public void updateAnalysisThemes(AnalysisTheme item) throws DictException {
		throw new DictException("尚未支持！");
	}

	public void updateCaliber(CaliberItem item) throws DictException {
		throw new DictException("尚未支持！");
	}

	public void updateCaliberEntry(String caliberGuid, CaliberEntryItem entry) throws
			DictException {
		throw new DictException("尚未支持！");
	}

	public void updateEnumDict(EnumDictItem item) throws DictException {
		throw new DictException("尚未支持！");
	}

	public void updateRelation(RelationItem item) throws DictException {
		throw new DictException("尚未支持！");
	}

	public void updateTable(TableItem item) throws DictException {
		throw new DictException("尚未支持！");
	}

	public void updateTableField(String tableGuid, TableFieldItem item) throws
			DictException {
		throw new DictException("尚未支持！");
	}

	public void updateTableFilter(String tableGuid, TableFilterItem item) throws
			DictException {
		throw new DictException("尚未支持！");
	}

	public void updateTableGroup(TableGroupItem item) throws DictException {
		throw new DictException("尚未支持！");
	}

}
