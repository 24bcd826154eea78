/*
 * Caches one table's fields, filters and category-grouped fields, read from an IDataDict by table
 * name. Callers set the dictionary and the table, call load, then read through the index-based
 * getters; before load every list is empty. Each load rebuilds all three lists from scratch, so
 * repeated calls do not duplicate entries.
 */
package com.cyvonia.ezReport.data.dict;

import java.util.ArrayList;
import java.util.List;

public class TableAdapter {
    private IDataDict dataDict;
    private TableItem table;
    private List fields;
    private List filters;
    private List fieldCategories;
    /**
     * Becomes true only when load finishes; an exception partway through leaves it false with
     * partly filled lists.
     */
    private boolean isLoaded;

    public TableAdapter(){
        fields = new ArrayList();
        filters = new ArrayList();
        fieldCategories = new ArrayList();
        isLoaded = false;
    }

    public TableAdapter(IDataDict dataDict,TableItem table){
        this();
        this.dataDict = dataDict;
        this.table = table;
    }

    public void setDataDict(IDataDict dataDict) {
        this.dataDict = dataDict;
    }

    public IDataDict getDataDict() {
        return dataDict;
    }

    public void setTable(TableItem table) {
        this.table = table;
    }

    public TableItem getTable() {
        return table;
    }

    public boolean isLoad(){
        return isLoaded;
    }

    /**
     * Needs both dataDict and table to be set, because table.getName() is used for both dictionary
     * calls.
     */
    public void load() throws DictException{
        isLoaded=false;
        fields.clear();
        filters.clear();
        fieldCategories.clear();
        TableFieldItem[] tableFields = dataDict.getTableFields(table.getName());
        if(tableFields!=null){
            for (int i = 0; i < tableFields.length; i++) {
                fields.add(tableFields[i]);
            }
        }
        // Index 0 is always the unnamed default category, and indexOfFieldCategory maps a null or
        // empty category name to it, so uncategorised fields go here. Example: fields A (no
        // category), B ('Sales') and C ('sales') give categories [default: A, Sales: B and C],
        // because names match ignoring case and the first spelling seen names the category.
        fieldCategories.add(new TableFieldCategory());
        for (int i = 0; i < getFieldCount(); i++) {
            TableFieldItem field = getField(i);
            TableFieldCategory category = findFieldCategory(field.getCategroy());
            if(category==null){
                category = new TableFieldCategory(field.getCategroy());
                fieldCategories.add(category);
            }
            category.add(field);
        }
        TableFilterItem[] tableFilters = dataDict.getTableFilters(table.getName());
        if(tableFilters!=null){
            for (int i = 0; i < tableFilters.length; i++) {
            	filters.add(tableFilters[i]);
            }
        }
        isLoaded=true;
    }

    public int getFieldCount(){
        return fields.size();
    }

    public TableFieldItem getField(int index){
        return (TableFieldItem)fields.get(index);
    }

    /**
     * Matches ignoring case and returns the first match, or -1 when no field has that name.
     */
    public int indexOfField(String fieldName){
        for (int i = 0; i < getFieldCount(); i++) {
            if(getField(i).getName().equalsIgnoreCase(fieldName)){
                return i;
            }
        }
        return -1;
    }

    public int getFieldCategoryCount(){
        return fieldCategories.size();
    }

    public TableFieldCategory getFieldCategory(int index){
        return (TableFieldCategory)fieldCategories.get(index);
    }

    /**
     * A null or empty name selects index 0, the default category, unless load has never run and
     * the list is empty.
     */
    public int indexOfFieldCategory(String categoryName){
        if((categoryName==null)||(categoryName.length()==0)){
            return fieldCategories.size()==0? -1 : 0;
        }
        for (int i = 0; i < getFieldCategoryCount(); i++) {
            if(categoryName.equalsIgnoreCase(getFieldCategory(i).getName())){
                return i;
            }
        }
        return -1;
    }

    public TableFieldCategory findFieldCategory(String categoryName){
        int indexOfFieldCategory = indexOfFieldCategory(categoryName);
        return indexOfFieldCategory==-1?null:getFieldCategory(indexOfFieldCategory);
    }

    public int getFilterCount(){
        return filters.size();
    }

    public TableFilterItem getFilter(int index){
        return (TableFilterItem)filters.get(index);
    }

}
