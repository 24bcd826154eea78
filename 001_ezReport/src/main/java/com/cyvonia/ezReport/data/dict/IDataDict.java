/*
 * Read-only lookup contract for the report data dictionary: themes, tables with their fields and
 * filters, calibers and their entries, enum dictionaries, relations between tables, and a
 * hierarchy of table groups. Every method may fail with DictException.
 */
package com.cyvonia.ezReport.data.dict;

public interface IDataDict {
    public AnalysisTheme[] getThemes() throws DictException;

    public AnalysisTheme getTheme(String themeName) throws DictException;

    public TableItem[] getTables() throws DictException;

    public TableItem getTable(String tableName) throws DictException;

    public TableFieldItem[] getTableFields(String tableName) throws DictException;

    public TableFieldItem getTableField(String tableName, String fieldName) throws DictException;

    public TableFilterItem[] getTableFilters(String tableName) throws DictException;

    public CaliberItem[] getCalibers() throws DictException;

    public CaliberItem getCaliber(String name) throws DictException;

    public CaliberEntryItem[] getCaliberEntrys(String caliberName) throws DictException;

    public CaliberEntryItem getCaliberEntry(String caliberEntryName) throws DictException;

    public EnumDictItem[] getEnumDicts() throws DictException;

    public EnumDictItem getEnumDict(String enumDictName) throws DictException;

    public RelationItem[] getRelations() throws DictException;

    public RelationItem getRelation(String relationName) throws DictException;

    /**
     * Finds the relation that joins two tables, each given by table name.
     */
    public RelationItem getRelation(String table1, String table2) throws DictException;

    /**
     * TableGroup passes the parent group's guid here, or an empty string for top-level groups.
     */
    public TableGroupItem[] getTableGroups(String parentGroup) throws DictException;

    public TableGroupItem getTableGroup(String TableGroupName) throws DictException;

	/**
	 * TableList also passes a group guid here, with an empty string when no group is set.
	 */
	public TableItem[] getTablesByGroup(String tableGroup) throws DictException;

}
