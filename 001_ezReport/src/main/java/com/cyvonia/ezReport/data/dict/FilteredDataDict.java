/*
 * Wraps another IDataDict and hides the themes, table groups, tables and fields that an
 * IDataDictFilter rejects, while calibers, caliber entries, enum dictionaries, relations and table
 * filters pass straight through. Each filtered single lookup fetches from the wrapped dictionary,
 * then returns null if the item is missing or rejected. Each filtered array lookup copies the
 * accepted items into a new array in their original order. Both the wrapped dictionary and the
 * filter must be set, by constructor or setters, before any lookup, because every method uses them
 * without a null check.
 */
package com.cyvonia.ezReport.data.dict;

import java.util.ArrayList;
import java.util.List;

public class FilteredDataDict implements IDataDict {
    private IDataDict dataDict;
    private IDataDictFilter filter;

    /**
     * Leaves both collaborators null, so setDataDict and setFilter must be called before any
     * lookup.
     */
    public FilteredDataDict() {
        super();
    }
    public FilteredDataDict(IDataDict dataDict, IDataDictFilter filter){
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

    public CaliberItem getCaliber(String name) throws DictException {
        return dataDict.getCaliber(name);
    }

    /**
     * A null from the wrapped dictionary is returned before the filter runs, so checkTheme is
     * never given null.
     */
    public AnalysisTheme getTheme(String name) throws DictException {
        AnalysisTheme theme = dataDict.getTheme(name);
        if (theme == null) {
            return null;
        }else{
            if(filter.checkTheme(theme)){
                return theme;
            }else{
                return null;
            }
        }
    }

    /**
     * A null or empty source array is returned as it is; otherwise the result is a new array,
     * which is empty when the filter rejects every theme. For example, themes [A, B, C] with only
     * B rejected give [A, C].
     */
    public AnalysisTheme[] getThemes() throws DictException {
        AnalysisTheme[] themes = dataDict.getThemes();
        if(themes==null||themes.length==0){
            return themes;
        }
        List list = new ArrayList();
        for (int i = 0; i < themes.length; i++) {
            if(filter.checkTheme(themes[i])){
                list.add(themes[i]);
            }
        }
        return (AnalysisTheme[])list.toArray(new AnalysisTheme[0]);
    }

    public CaliberEntryItem[] getCaliberEntrys(String name) throws DictException {
        return dataDict.getCaliberEntrys(name);
    }

    public CaliberEntryItem getCaliberEntry(String name) throws DictException {
        return dataDict.getCaliberEntry(name);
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

    public RelationItem getRelation(String name) throws DictException {
        return dataDict.getRelation(name);
    }

    /**
     * Relations are not filtered, so one can be returned even when the filter hides one or both of
     * its tables.
     */
    public RelationItem getRelation(String table1Name, String table2Name) throws DictException {
        return dataDict.getRelation(table1Name, table2Name);
    }

    public RelationItem[] getRelations() throws DictException {
        return dataDict.getRelations();
    }

    public TableItem getTable(String name) throws DictException {
        TableItem table = dataDict.getTable(name);
        if(table==null){
            return null;
        }else{
            if(filter.checkTable(table)){
                return table;
            }else{
                return null;
            }
        }
    }

    /**
     * This method does not call checkTable, so whether a hidden table's fields are also hidden
     * depends on checkField, which receives the requested table name.
     */
    public TableFieldItem getTableField(String tableName, String fieldName) throws DictException {
        TableFieldItem tableField = dataDict.getTableField(tableName, fieldName);
        if(tableField==null){
            return null;
        }else{
            if(filter.checkField(tableName, tableField)){
                return tableField;
            }else{
                return null;
            }
        }
    }

    /**
     * Uses the same null or empty passthrough and order-preserving copy as getThemes, checking
     * each field against the requested table name.
     */
    public TableFieldItem[] getTableFields(String tableName) throws DictException {
        TableFieldItem[] tableFields = dataDict.getTableFields(tableName);
        if(tableFields==null||tableFields.length==0){
            return tableFields;
        }
        List list = new ArrayList();
        for (int i = 0; i < tableFields.length; i++) {
            if(filter.checkField(tableName,tableFields[i])){
                list.add(tableFields[i]);
            }
        }
        return (TableFieldItem[])list.toArray(new TableFieldItem[0]);
    }

    public TableFilterItem[] getTableFilters(String tableName) throws DictException {
        return dataDict.getTableFilters(tableName);
    }

    /**
     * Applies checkTable to every table, so this list agrees with what getTable returns for each
     * name.
     */
    public TableItem[] getTables() throws DictException {
        TableItem[] tables = dataDict.getTables();
        if(tables==null||tables.length==0){
            return tables;
        }
        List list = new ArrayList();
        for (int i = 0; i < tables.length; i++) {
            if(filter.checkTable(tables[i])){
                list.add(tables[i]);
            }
        }
        return (TableItem[])list.toArray(new TableItem[0]);
    }

    /**
     * The guid is passed to the wrapped dictionary unchanged; only the returned groups are
     * filtered, using checkTableGroup.
     */
    public TableGroupItem[] getTableGroups(String guid) throws DictException {
        TableGroupItem[] tableGroups = dataDict.getTableGroups(guid);
        if(tableGroups==null||tableGroups.length==0){
            return tableGroups;
        }
        List list = new ArrayList();
        for (int i = 0; i < tableGroups.length; i++) {
            if(filter.checkTableGroup(tableGroups[i])){
                list.add(tableGroups[i]);
            }
        }
        return (TableGroupItem[])list.toArray(new TableGroupItem[0]);
    }

    public TableGroupItem getTableGroup(String name) throws DictException {
        TableGroupItem tableGroup = dataDict.getTableGroup(name);
        if(tableGroup==null){
            return null;
        }else{
            if(filter.checkTableGroup(tableGroup)){
                return tableGroup;
            }else{
                return null;
            }
        }
    }

    /**
     * Filters one group's tables with checkTable, the same test that getTables and getTable use;
     * the group itself is not checked here.
     */
    public TableItem[] getTablesByGroup(String guid) throws DictException {
        TableItem[] tablesByGroup = dataDict.getTablesByGroup(guid);
        if(tablesByGroup==null||tablesByGroup.length==0){
            return tablesByGroup;
        }
        List list = new ArrayList();
        for (int i = 0; i < tablesByGroup.length; i++) {
            if(filter.checkTable(tablesByGroup[i])){
                list.add(tablesByGroup[i]);
            }
        }
        return (TableItem[])list.toArray(new TableItem[0]);
    }
}
